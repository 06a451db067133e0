/*
 * Builds the ContestantApi client from a Retrofit instance; its requests use that instance's base
 * URL, HTTP client and converters.
 */
package pt.iol.likeme.di;

import pt.iol.likeme.api.ContestantApi;
import retrofit2.Retrofit;

/**
 * Dagger factory that provides ContestantApi from the Retrofit instance supplied by retrofitProvider.
 */
public final class ContestantApiFactory implements dagger.internal.Factory<ContestantApi> {
    private final ApplicationModule module;

    private final javax.inject.Provider<Retrofit> retrofitProvider;

    public ContestantApiFactory(ApplicationModule module, javax.inject.Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Each call asks Retrofit for a new ContestantApi implementation, built from the interface's
     * annotations.
     */
    @Override
    public final ContestantApi get() {
        // Each call asks retrofitProvider again, so whether clients share a Retrofit depends on
        // that provider alone.
        return dagger.internal.Preconditions.checkNotNull(retrofitProvider.get().create(ContestantApi.class), "Cannot return null from a non-@Nullable @Provides method");
    }
}
