package pt.iol.likeme.di;

import android.app.Application;

/**
 * Hands out the AppApplication passed to AppModule, typed as Application.
 */
public final class ApplicationFactory implements dagger.a.b_2<Application> {
    private final AppModule module;

    public ApplicationFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public final Object a() {
        return dagger.a.d.a(module.application, "Cannot return null from a non-@Nullable @Provides method");
    }
}
