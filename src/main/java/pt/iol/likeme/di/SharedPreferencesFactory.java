/*
 * Resolves the default shared preferences for a context taken from the context provider. get()
 * pulls that context on every call and hands it to the static helper.
 */
package pt.iol.likeme.di;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesFactory implements dagger.internal.Factory<SharedPreferences> {
    private final AppModule module;

    private final javax.inject.Provider<Context> contextProvider;

    public SharedPreferencesFactory(AppModule module, javax.inject.Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    /**
     * Callers that already hold a context can use this helper directly; checkNotNull throws at
     * once if AppModule.createSharedPreferences returns null.
     */
    public static SharedPreferences provideSharedPreferences(Context context) {
        return dagger.internal.Preconditions.checkNotNull(AppModule.createSharedPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public final SharedPreferences get() {
        return provideSharedPreferences(contextProvider.get());
    }
}
