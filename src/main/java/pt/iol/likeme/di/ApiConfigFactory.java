package pt.iol.likeme.di;

import android.content.Context;

import pt.iol.likeme.data.local.LocalCache;

/**
 * Despite its name, this factory provides a LocalCache.
 */
public final class ApiConfigFactory implements dagger.a.b_2<LocalCache> {
    private final ApiModule module;

    private final javax.a.a_2<Context> contextProvider;

    public ApiConfigFactory(ApiModule module, javax.a.a_2<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object a() {
        // Each call builds a new LocalCache on the Context from the provider.
        Context context = contextProvider.a();
        return dagger.a.d.a(new LocalCache(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
