/*
 * Supplies Dagger with a Retrofit client, building a new one on every get call from the module's
 * baseUrl and three providers. Providers are held rather than their values, so nothing is built
 * until get runs.
 */
package pt.iol.likeme.di;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitFactory implements dagger.internal.Factory<Retrofit> {
    private final ApplicationModule module;

    private final javax.inject.Provider<OkHttpClient> okHttpClientProvider;

    private final javax.inject.Provider<GsonConverterFactory> converterFactoryProvider;

    private final javax.inject.Provider<RxJava2CallAdapterFactory> callAdapterFactoryProvider;

    public RetrofitFactory(ApplicationModule module, javax.inject.Provider<OkHttpClient> okHttpClientProvider, javax.inject.Provider<GsonConverterFactory> converterFactoryProvider, javax.inject.Provider<RxJava2CallAdapterFactory> callAdapterFactoryProvider) {
        this.module = module;
        this.okHttpClientProvider = okHttpClientProvider;
        this.converterFactoryProvider = converterFactoryProvider;
        this.callAdapterFactoryProvider = callAdapterFactoryProvider;
    }

    @Override
    public final Retrofit get() {
        // Each provider is asked again on every call. A null or malformed baseUrl makes
        // Retrofit.Builder throw here, before the null check is reached.
        return dagger.internal.Preconditions.checkNotNull(new Retrofit.Builder().baseUrl(module.baseUrl).client(okHttpClientProvider.get()).addConverterFactory(converterFactoryProvider.get()).addCallAdapterFactory(callAdapterFactoryProvider.get()).build(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
