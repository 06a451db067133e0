/*
 * Builds the PushApi client from a Retrofit instance, with that Retrofit's base URL, HTTP client
 * and converters.
 */
package pt.iol.likeme.di;

import pt.iol.likeme.api.PushApi;
import retrofit2.Retrofit;

/**
 * Dagger factory that provides PushApi from the Retrofit instance supplied by retrofitProvider.
 */
public final class PushApiFactory implements dagger.internal.Factory<PushApi> {
    private final ApplicationModule module;

    private final javax.inject.Provider<Retrofit> retrofitProvider;

    public PushApiFactory(ApplicationModule module, javax.inject.Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Each call asks Retrofit for a new PushApi implementation, built from the interface's
     * annotations.
     */
    @Override
    public final PushApi get() {
        // retrofitProvider is asked again on every call, so it alone decides whether one Retrofit
        // is shared.
        return dagger.internal.Preconditions.checkNotNull(retrofitProvider.get().create(PushApi.class), "Cannot return null from a non-@Nullable @Provides method");
    }
}
