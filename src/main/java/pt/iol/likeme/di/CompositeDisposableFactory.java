/*
 * Each get() calls AppModule.createCompositeDisposable, which builds a new container, so no two
 * callers share one CompositeDisposable obtained through this factory.
 */
package pt.iol.likeme.di;

import io.reactivex.disposables.CompositeDisposable;

public final class CompositeDisposableFactory implements dagger.internal.Factory<CompositeDisposable> {
    private final AppModule module;

    public CompositeDisposableFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public final CompositeDisposable get() {
        return dagger.internal.Preconditions.checkNotNull(AppModule.createCompositeDisposable(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
