/*
 * Builds the PollApi service on each get(): it asks the Retrofit provider for its instance, lets
 * Retrofit create an implementation of the PollApi interface, and checkNotNull rejects a null
 * result.
 */
package pt.iol.likeme.di;

import pt.iol.likeme.api.PollApi;
import retrofit2.Retrofit;

public final class PollApiFactory implements dagger.internal.Factory<PollApi> {
    private final ApplicationModule module;

    private final javax.inject.Provider<Retrofit> retrofitProvider;

    public PollApiFactory(ApplicationModule module, javax.inject.Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public final PollApi get() {
        return dagger.internal.Preconditions.checkNotNull(retrofitProvider.get().create(PollApi.class), "Cannot return null from a non-@Nullable @Provides method");
    }
}
