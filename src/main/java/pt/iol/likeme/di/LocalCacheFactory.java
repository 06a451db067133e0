/*
 * Provides LocalCache instances built on the Context from the provider.
 */
package pt.iol.likeme.di;

import android.content.Context;

import pt.iol.likeme.data.local.LocalCache;

public final class LocalCacheFactory implements dagger.internal.Factory<LocalCache> {
    private final ApiModule module;

    private final javax.inject.Provider<Context> contextProvider;

    public LocalCacheFactory(ApiModule module, javax.inject.Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public final LocalCache get() {
        // Each call builds a new LocalCache on the Context from the provider.
        Context context = contextProvider.get();
        // Instances share files but not memory or the lock, so one instance's lruCache can still
        // serve a value that another instance has since overwritten.
        return dagger.internal.Preconditions.checkNotNull(new LocalCache(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
