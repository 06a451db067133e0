/*
 * Builds ShowStateStore objects for Dagger from five providers. Every get() calls each provider
 * once and passes the results to the package-private constructor, which is why the factory must
 * share its package. Whether the store and the other collaborators are shared depends on how the
 * providers are bound.
 */
package pt.iol.likeme.repository;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.api.ShowApi;
import pt.iol.likeme.error.ErrorAction;

public final class ShowStateStoreFactory implements dagger.internal.Factory<ShowStateStore>  {
    private final javax.inject.Provider<ShowApi> apiProvider;
    private final javax.inject.Provider<LocalCache> storeProvider;
    private final javax.inject.Provider<ErrorAction> errorHandlerProvider;
    private final javax.inject.Provider<Gson> gsonProvider;
    private final javax.inject.Provider<CompositeDisposable> disposablesProvider;

    /**
     * The providers are kept without being called; no collaborator is created until get().
     */
    public ShowStateStoreFactory(javax.inject.Provider<ShowApi> apiProvider, javax.inject.Provider<LocalCache> storeProvider, javax.inject.Provider<ErrorAction> errorHandlerProvider, javax.inject.Provider<Gson> gsonProvider, javax.inject.Provider<CompositeDisposable> disposablesProvider) {
        this.apiProvider = apiProvider;
        this.storeProvider = storeProvider;
        this.errorHandlerProvider = errorHandlerProvider;
        this.gsonProvider = gsonProvider;
        this.disposablesProvider = disposablesProvider;
    }

    @Override
    public final ShowStateStore get() {
        // The argument order follows the constructor: api, store, errorHandler, gson, disposables.
        return new ShowStateStore(apiProvider.get(), storeProvider.get(), errorHandlerProvider.get(), gsonProvider.get(), disposablesProvider.get());
    }

}
