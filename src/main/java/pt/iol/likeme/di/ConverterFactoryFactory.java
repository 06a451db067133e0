/*
 * Wraps the provided Gson in a Retrofit converter factory, so request and response bodies are
 * mapped to and from JSON by that Gson.
 */
package pt.iol.likeme.di;

import com.google.gson.Gson;

import retrofit2.converter.gson.GsonConverterFactory;

public final class ConverterFactoryFactory implements dagger.internal.Factory<GsonConverterFactory> {
    private final ApplicationModule module;

    private final javax.inject.Provider<Gson> gsonProvider;

    public ConverterFactoryFactory(ApplicationModule module, javax.inject.Provider<Gson> gsonProvider) {
        this.module = module;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public final GsonConverterFactory get() {
        // A new converter factory on each call, over whatever Gson the provider returns.
        return dagger.internal.Preconditions.checkNotNull(GsonConverterFactory.create(gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
