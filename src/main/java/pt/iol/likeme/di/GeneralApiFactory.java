/*
 * Builds the GeneralApi client from a Retrofit instance, so its requests follow that Retrofit's
 * base URL, client and converters.
 */
package pt.iol.likeme.di;

import pt.iol.likeme.api.GeneralApi;
import retrofit2.Retrofit;

/**
 * Dagger factory that provides GeneralApi from the Retrofit instance supplied by retrofitProvider.
 */
public final class GeneralApiFactory implements dagger.internal.Factory<GeneralApi> {
    private final ApplicationModule module;

    private final javax.inject.Provider<Retrofit> retrofitProvider;

    public GeneralApiFactory(ApplicationModule module, javax.inject.Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Each call asks Retrofit for a new GeneralApi implementation, built from the interface's
     * annotations.
     */
    @Override
    public final GeneralApi get() {
        // Each call goes to retrofitProvider again, so sharing of the Retrofit is decided there.
        return dagger.internal.Preconditions.checkNotNull(retrofitProvider.get().create(GeneralApi.class), "Cannot return null from a non-@Nullable @Provides method");
    }
}
