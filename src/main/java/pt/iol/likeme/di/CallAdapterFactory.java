/*
 * Supplies Retrofit's RxJava 2 call adapter, bound to the io scheduler.
 */
package pt.iol.likeme.di;

import io.reactivex.schedulers.Schedulers;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Calls subscribe on the io scheduler unless the caller picks another, so a call that sets no
 * scheduler does not run on the main thread.
 */
public final class CallAdapterFactory implements dagger.internal.Factory<RxJava2CallAdapterFactory> {
    private final ApplicationModule module;

    public CallAdapterFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public final RxJava2CallAdapterFactory get() {
        // Each call makes a new adapter factory. Without an observeOn, results also arrive on an
        // io thread.
        return dagger.internal.Preconditions.checkNotNull(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
