/*
 * Builds ConfigCache objects for Dagger from seven injected providers. Each get() call asks every
 * provider for its current value and passes the values to the package-private constructor, which
 * is reachable only because this factory lives in the same package. Whether the collaborators are
 * shared between instances depends on the providers, not on this class.
 */
package pt.iol.likeme.repository;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;

import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.api.GeneralApi;
import pt.iol.likeme.error.ErrorAction;

public final class ConfigCacheFactory implements dagger.internal.Factory<ConfigCache> {
    private final javax.inject.Provider<GeneralApi> apiProvider;
    private final javax.inject.Provider<LocalCache> storeProvider;
    private final javax.inject.Provider<EventBus> eventBusProvider;
    private final javax.inject.Provider<Gson> gsonProvider;
    private final javax.inject.Provider<ErrorAction> errorHandlerProvider;
    private final javax.inject.Provider<SharedPreferences> prefsProvider;
    private final javax.inject.Provider<CompositeDisposable> disposablesProvider;

    /**
     * The providers are stored without being called, so nothing is resolved until get().
     */
    public ConfigCacheFactory(javax.inject.Provider<GeneralApi> apiProvider, javax.inject.Provider<LocalCache> storeProvider, javax.inject.Provider<EventBus> eventBusProvider, javax.inject.Provider<Gson> gsonProvider, javax.inject.Provider<ErrorAction> errorHandlerProvider, javax.inject.Provider<SharedPreferences> prefsProvider, javax.inject.Provider<CompositeDisposable> disposablesProvider) {
        this.apiProvider = apiProvider;
        this.storeProvider = storeProvider;
        this.eventBusProvider = eventBusProvider;
        this.gsonProvider = gsonProvider;
        this.errorHandlerProvider = errorHandlerProvider;
        this.prefsProvider = prefsProvider;
        this.disposablesProvider = disposablesProvider;
    }

    @Override
    public final ConfigCache get() {
        // The argument order must match the ConfigCache constructor: api, store, eventBus, gson,
        // errorHandler, prefs, disposables.
        return new ConfigCache(apiProvider.get(), storeProvider.get(), eventBusProvider.get(), gsonProvider.get(), errorHandlerProvider.get(), prefsProvider.get(), disposablesProvider.get());
    }

}
