/*
 * Returns the AppModule's stored application from get(); checkNotNull throws rather than hand a
 * null application to the caller.
 */
package pt.iol.likeme.di;

import android.app.Application;

public final class ApplicationFactory implements dagger.internal.Factory<Application> {
    private final AppModule module;

    public ApplicationFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public final Application get() {
        return dagger.internal.Preconditions.checkNotNull(module.application, "Cannot return null from a non-@Nullable @Provides method");
    }
}
