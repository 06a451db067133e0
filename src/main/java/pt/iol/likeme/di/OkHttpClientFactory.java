/*
 * Builds an OkHttpClient that sends every request through the AuthInterceptor from
 * authInterceptorProvider.
 */
package pt.iol.likeme.di;

import android.app.Application;

import okhttp3.OkHttpClient;

import pt.iol.likeme.data.AuthInterceptor;

public final class OkHttpClientFactory implements dagger.internal.Factory<OkHttpClient> {
    private final RetrofitModule module;

    private final javax.inject.Provider<Application> applicationProvider;

    private final javax.inject.Provider<AuthInterceptor> authInterceptorProvider;

    public OkHttpClientFactory(RetrofitModule module, javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<AuthInterceptor> authInterceptorProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.authInterceptorProvider = authInterceptorProvider;
    }

    @Override
    public final OkHttpClient get() {
        // Each call makes a new client with its own connection and thread pools. As an application
        // interceptor, the AuthInterceptor runs once per call, before redirects and retries.
        return dagger.internal.Preconditions.checkNotNull(new OkHttpClient.Builder().addInterceptor(authInterceptorProvider.get()).build(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
