/*
 * Supplies TimelineApi to Dagger; the Retrofit it is created from comes from retrofitProvider on
 * each call, so its base URL, client and converters come from there.
 */
package pt.iol.likeme.di;

import pt.iol.likeme.api.TimelineApi;
import retrofit2.Retrofit;

/**
 * Dagger factory that provides TimelineApi from the Retrofit instance supplied by retrofitProvider.
 */
public final class TimelineApiFactory implements dagger.internal.Factory<TimelineApi> {
    private final ApplicationModule module;

    private final javax.inject.Provider<Retrofit> retrofitProvider;

    public TimelineApiFactory(ApplicationModule module, javax.inject.Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Each call asks Retrofit for a new TimelineApi implementation, built from the interface's
     * annotations.
     */
    @Override
    public final TimelineApi get() {
        // Retrofit.create throws IllegalArgumentException when TimelineApi is not an interface.
        return dagger.internal.Preconditions.checkNotNull(retrofitProvider.get().create(TimelineApi.class), "Cannot return null from a non-@Nullable @Provides method");
    }
}
