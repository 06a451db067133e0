/*
 * Supplies the application context through get(), which reads the AppModule's stored application
 * each call; checkNotNull throws rather than return a null context.
 */
package pt.iol.likeme.di;

import android.content.Context;

public final class AppContextFactory implements dagger.internal.Factory<Context> {
    private final AppModule module;

    public AppContextFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public final Context get() {
        return dagger.internal.Preconditions.checkNotNull(module.application.getApplicationContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
