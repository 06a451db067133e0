/*
 * Supplies StoreApi to Dagger, taking a Retrofit from retrofitProvider on each call, so its
 * endpoints share that Retrofit's base URL, client and converters.
 */
package pt.iol.likeme.di;

import pt.iol.likeme.api.StoreApi;
import retrofit2.Retrofit;

/**
 * Dagger factory that provides StoreApi from the Retrofit instance supplied by retrofitProvider.
 */
public final class StoreApiFactory implements dagger.internal.Factory<StoreApi> {
    private final ApplicationModule module;

    private final javax.inject.Provider<Retrofit> retrofitProvider;

    public StoreApiFactory(ApplicationModule module, javax.inject.Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Each call asks Retrofit for a new StoreApi implementation, built from the interface's
     * annotations.
     */
    @Override
    public final StoreApi get() {
        // Retrofit.create throws IllegalArgumentException if StoreApi is not an interface.
        return dagger.internal.Preconditions.checkNotNull(retrofitProvider.get().create(StoreApi.class), "Cannot return null from a non-@Nullable @Provides method");
    }
}
