package pt.iol.likeme.di;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Each call yields a new, empty CompositeDisposable from AppModule.
 */
public final class CompositeDisposableFactory implements dagger.a.b_2<CompositeDisposable> {
    private final AppModule module;

    public CompositeDisposableFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public final Object a() {
        return dagger.a.d.a(AppModule.createCompositeDisposable(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
