/*
 * Provides a default Gson with no custom adapters and no naming policy.
 */
package pt.iol.likeme.di;

import com.google.gson.Gson;

public final class GsonFactory implements dagger.internal.Factory<Gson> {
    private final ApplicationModule module;

    public GsonFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public final Gson get() {
        // A new instance on every call.
        return dagger.internal.Preconditions.checkNotNull(new Gson(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
