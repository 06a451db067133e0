/*
 * Builds an AuthInterceptor from the shared preferences and application supplied by its providers.
 */
package pt.iol.likeme.di;

import android.app.Application;
import android.content.SharedPreferences;

import pt.iol.likeme.data.AuthInterceptor;

public final class AuthInterceptorFactory implements dagger.internal.Factory<AuthInterceptor> {
    private final ApplicationModule module;

    private final javax.inject.Provider<SharedPreferences> preferencesProvider;

    private final javax.inject.Provider<Application> applicationProvider;

    public AuthInterceptorFactory(ApplicationModule module, javax.inject.Provider<SharedPreferences> preferencesProvider, javax.inject.Provider<Application> applicationProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public final AuthInterceptor get() {
        // Each call asks both providers again and makes a new interceptor. The null check can
        // never fail, because new never yields null.
        return dagger.internal.Preconditions.checkNotNull(new AuthInterceptor(preferencesProvider.get(), applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
