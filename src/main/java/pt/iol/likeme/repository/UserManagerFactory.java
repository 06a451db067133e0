/*
 * Dagger factory that builds a new UserManager on each get() call. It reads every dependency from
 * its Provider at that moment, so whether instances share a cache or a composite depends on how
 * those Providers are bound.
 */
package pt.iol.likeme.repository;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.Factory;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.api.UserApi;
import pt.iol.likeme.error.ErrorAction;

public final class UserManagerFactory implements Factory<UserManager> {
    /**
     * The fields are stored in a different order from the constructor parameters; only the
     * assignments by name matter.
     */
    private final Provider<ErrorAction> errorHandlerProvider;
    private final Provider<EventBus> eventBusProvider;
    private final Provider<LocalCache> cacheProvider;
    private final Provider<CompositeDisposable> disposablesProvider;
    private final Provider<Gson> gsonProvider;
    private final Provider<UserApi> apiProvider;
    private final Provider<SharedPreferences> preferencesProvider;

    public UserManagerFactory(Provider<UserApi> api, Provider<LocalCache> cache, Provider<SharedPreferences> preferences, Provider<ErrorAction> errorHandler, Provider<EventBus> eventBus, Provider<Gson> gson, Provider<CompositeDisposable> disposables) {
        this.apiProvider = api;
        this.cacheProvider = cache;
        this.preferencesProvider = preferences;
        this.errorHandlerProvider = errorHandler;
        this.eventBusProvider = eventBus;
        this.gsonProvider = gson;
        this.disposablesProvider = disposables;
    }

    @Override
    public final UserManager get() {
        // Arguments follow UserManager's constructor order: api, cache, preferences, errorHandler,
        // eventBus, gson, disposables. All seven types differ, so a swapped pair would not
        // compile.
        final UserManager instance = new UserManager(this.apiProvider.get(), this.cacheProvider.get(), this.preferencesProvider.get(), this.errorHandlerProvider.get(), this.eventBusProvider.get(), this.gsonProvider.get(), this.disposablesProvider.get());
        return instance;
    }
}
