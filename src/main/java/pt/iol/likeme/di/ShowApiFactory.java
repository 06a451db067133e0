/*
 * Supplies ShowApi to Dagger: get takes the current Retrofit from retrofitProvider, so the base
 * URL, client and converters of the API are whatever that Retrofit carries.
 */
package pt.iol.likeme.di;

import pt.iol.likeme.api.ShowApi;
import retrofit2.Retrofit;

/**
 * Dagger factory that provides ShowApi from the Retrofit instance supplied by retrofitProvider.
 */
public final class ShowApiFactory implements dagger.internal.Factory<ShowApi> {
    private final ApplicationModule module;

    private final javax.inject.Provider<Retrofit> retrofitProvider;

    public ShowApiFactory(ApplicationModule module, javax.inject.Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Each call asks Retrofit for a new ShowApi implementation, built from the interface's
     * annotations.
     */
    @Override
    public final ShowApi get() {
        // Retrofit.create throws IllegalArgumentException when given anything other than an
        // interface.
        return dagger.internal.Preconditions.checkNotNull(retrofitProvider.get().create(ShowApi.class), "Cannot return null from a non-@Nullable @Provides method");
    }
}
