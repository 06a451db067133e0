/*
 * Builds the UserApi service on each get(): it asks the Retrofit provider for its instance, lets
 * Retrofit create an implementation of the UserApi interface, and checkNotNull rejects a null
 * result.
 */
package pt.iol.likeme.di;

import pt.iol.likeme.api.UserApi;
import retrofit2.Retrofit;

public final class UserApiFactory implements dagger.internal.Factory<UserApi> {
    private final ApplicationModule module;

    private final javax.inject.Provider<Retrofit> retrofitProvider;

    public UserApiFactory(ApplicationModule module, javax.inject.Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public final UserApi get() {
        return dagger.internal.Preconditions.checkNotNull(retrofitProvider.get().create(UserApi.class), "Cannot return null from a non-@Nullable @Provides method");
    }
}
