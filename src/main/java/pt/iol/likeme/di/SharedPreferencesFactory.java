package pt.iol.likeme.di;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesFactory implements dagger.a.b_2<SharedPreferences> {
    private final AppModule module;

    private final javax.a.a_2<Context> contextProvider;

    public SharedPreferencesFactory(AppModule module, javax.a.a_2<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    /**
     * Static so callers with a Context can get the default SharedPreferences without building the
     * factory.
     */
    public static SharedPreferences provideSharedPreferences(Context context) {
        return dagger.a.d.a(AppModule.createSharedPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public final Object a() {
        // The Context comes from contextProvider, so these are the preferences of whatever Context
        // it supplies.
        return provideSharedPreferences(contextProvider.a());
    }
}
