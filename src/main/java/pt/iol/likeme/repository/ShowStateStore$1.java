package pt.iol.likeme.repository;

import com.google.gson.JsonElement;

import io.reactivex.functions.Function;

import pt.iol.likeme.show.Show;

/**
 * Parses response.b into a Show with the store's Gson. If either cast fails, the exception fails
 * the stream.
 */
public final class ShowStateStore$1 implements Function {
    final ShowStateStore showStateStore;

    public ShowStateStore$1(ShowStateStore showStateStore) {
        super();
        this.showStateStore = showStateStore;
    }

    @Override
    final public Object apply(Object o) throws Exception {
        retrofit2.Response<?> response = (retrofit2.Response<?>) o;
        Show show = showStateStore.gson.fromJson((JsonElement) response.body(), Show.class);
        return show;
    }


}
