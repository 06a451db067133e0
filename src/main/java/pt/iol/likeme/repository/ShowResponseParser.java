/*
 * RxJava map step from a Retrofit Response to a Show: it takes the response body, which must
 * already be a Gson JsonElement, and deserializes it with ShowStateStore's Gson.
 */
package pt.iol.likeme.repository;

import com.google.gson.JsonElement;

import io.reactivex.functions.Function;

import pt.iol.likeme.show.Show;

/**
 * Parses response.body() into a Show with the store's Gson. If either cast fails, the exception
 * fails the stream.
 */
public final class ShowResponseParser implements Function {
    final ShowStateStore showStateStore;

    public ShowResponseParser(ShowStateStore showStateStore) {
        super();
        this.showStateStore = showStateStore;
    }

    @Override
    final public Object apply(Object o) throws Exception {
        retrofit2.Response<?> response = (retrofit2.Response<?>) o;
        // An empty or unsuccessful response has a null body; fromJson then returns null, which
        // RxJava 2 rejects in map.
        return showStateStore.gson.fromJson((JsonElement) response.body(), Show.class);
    }


}
