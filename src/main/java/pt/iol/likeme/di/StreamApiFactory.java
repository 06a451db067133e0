/*
 * Dagger factory for StreamApi: every get draws the current Retrofit from retrofitProvider, so the
 * base URL, HTTP client and converters come from that Retrofit.
 */
package pt.iol.likeme.di;

import pt.iol.likeme.api.StreamApi;
import retrofit2.Retrofit;

/**
 * Dagger factory that provides StreamApi from the Retrofit instance supplied by retrofitProvider.
 */
public final class StreamApiFactory implements dagger.internal.Factory<StreamApi> {
    private final ApplicationModule module;

    private final javax.inject.Provider<Retrofit> retrofitProvider;

    public StreamApiFactory(ApplicationModule module, javax.inject.Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Each call asks Retrofit for a new StreamApi implementation, built from the interface's
     * annotations.
     */
    @Override
    public final StreamApi get() {
        // Retrofit.create throws IllegalArgumentException if StreamApi is not an interface.
        return dagger.internal.Preconditions.checkNotNull(retrofitProvider.get().create(StreamApi.class), "Cannot return null from a non-@Nullable @Provides method");
    }
}
