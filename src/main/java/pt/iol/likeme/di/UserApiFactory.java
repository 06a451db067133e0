package pt.iol.likeme.di;

import pt.iol.likeme.api.UserApi;
import retrofit2.Retrofit;

/**
 * Dagger factory that provides UserApi from the Retrofit instance supplied by retrofitProvider.
 */
public final class UserApiFactory implements dagger.a.b_2<UserApi> {
    private final ServiceModule module;

    private final javax.a.a_2<Retrofit> retrofitProvider;

    public UserApiFactory(ServiceModule module, javax.a.a_2<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Each call asks Retrofit for a new UserApi implementation, built from the interface's
     * annotations.
     */
    @Override
    public final Object a() {
        return dagger.a.d.a(retrofitProvider.a().create(UserApi.class), "Cannot return null from a non-@Nullable @Provides method");
    }
}
