/*
 * Turns a Retrofit instance into a ChatApi client, so its calls use that Retrofit's base URL, HTTP
 * client and converters.
 */
package pt.iol.likeme.di;

import pt.iol.likeme.api.ChatApi;
import retrofit2.Retrofit;

/**
 * Dagger factory that provides ChatApi from the Retrofit instance supplied by retrofitProvider.
 */
public final class ChatApiFactory implements dagger.internal.Factory<ChatApi> {
    private final ApplicationModule module;

    private final javax.inject.Provider<Retrofit> retrofitProvider;

    public ChatApiFactory(ApplicationModule module, javax.inject.Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Each call asks Retrofit for a new ChatApi implementation, built from the interface's
     * annotations.
     */
    @Override
    public final ChatApi get() {
        // retrofitProvider is asked on every call, so that provider decides whether clients share
        // one Retrofit.
        return dagger.internal.Preconditions.checkNotNull(retrofitProvider.get().create(ChatApi.class), "Cannot return null from a non-@Nullable @Provides method");
    }
}
