/*
 * Builds PushTokenManager objects for Dagger from four providers, calling each one on every get()
 * and handing the results to the package-private constructor. The factory must stay in the same
 * package for that constructor to be visible.
 */
package pt.iol.likeme.repository;

import android.content.SharedPreferences;

import io.reactivex.disposables.CompositeDisposable;

import pt.iol.likeme.api.PushApi;
import pt.iol.likeme.error.ErrorAction;

public final class PushTokenManagerFactory implements dagger.internal.Factory<PushTokenManager> {
    private final javax.inject.Provider<PushApi> apiProvider;
    private final javax.inject.Provider<SharedPreferences> prefsProvider;
    private final javax.inject.Provider<ErrorAction> errorHandlerProvider;
    private final javax.inject.Provider<CompositeDisposable> disposablesProvider;

    /**
     * The providers are only kept here; resolving them is deferred to get().
     */
    public PushTokenManagerFactory(javax.inject.Provider<PushApi> apiProvider, javax.inject.Provider<SharedPreferences> prefsProvider, javax.inject.Provider<ErrorAction> errorHandlerProvider, javax.inject.Provider<CompositeDisposable> disposablesProvider) {
        this.apiProvider = apiProvider;
        this.prefsProvider = prefsProvider;
        this.errorHandlerProvider = errorHandlerProvider;
        this.disposablesProvider = disposablesProvider;
    }

    @Override
    public final PushTokenManager get() {
        // The argument order follows the constructor: api, prefs, errorHandler, disposables.
        return new PushTokenManager(apiProvider.get(), prefsProvider.get(), errorHandlerProvider.get(), disposablesProvider.get());
    }

}
