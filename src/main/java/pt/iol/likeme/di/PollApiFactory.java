package pt.iol.likeme.di;

import pt.iol.likeme.api.PollApi;
import retrofit2.Retrofit;

/**
 * Dagger factory that provides PollApi from the Retrofit instance supplied by retrofitProvider.
 */
public final class PollApiFactory implements dagger.a.b_2<PollApi> {
    private final ServiceModule module;

    private final javax.a.a_2<Retrofit> retrofitProvider;

    public PollApiFactory(ServiceModule module, javax.a.a_2<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Each call asks Retrofit for a new PollApi implementation, built from the interface's
     * annotations.
     */
    @Override
    public final Object a() {
        return dagger.a.d.a(retrofitProvider.a().create(PollApi.class), "Cannot return null from a non-@Nullable @Provides method");
    }
}
