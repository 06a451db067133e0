/*
 * Builds a Picasso whose image downloads go through the provided OkHttpClient, so they also pass
 * through that client's interceptors.
 */
package pt.iol.likeme.di;

import android.app.Application;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

/**
 * Picasso loads images through the main OkHttpClient.
 */
public final class PicassoFactory implements dagger.internal.Factory<Picasso> {
    private final RetrofitModule module;

    private final javax.inject.Provider<Application> applicationProvider;

    private final javax.inject.Provider<OkHttpClient> okHttpClientProvider;

    public PicassoFactory(RetrofitModule module, javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<OkHttpClient> okHttpClientProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public final Picasso get() {
        // Each call makes a separate Picasso with its own memory cache. The builder keeps only the
        // application context, so no activity is held.
        return dagger.internal.Preconditions.checkNotNull(new Picasso.Builder(applicationProvider.get()).downloader(new OkHttp3Downloader(okHttpClientProvider.get())).build(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
