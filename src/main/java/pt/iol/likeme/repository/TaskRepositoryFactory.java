/*
 * Builds TaskRepository objects for Dagger from five providers, calling each one on every get()
 * and passing the results to the constructor. Two repositories built here share cached polls only
 * if the store provider returns the same LocalCache.
 */
package pt.iol.likeme.repository;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.api.PollApi;
import pt.iol.likeme.error.ErrorAction;

public final class TaskRepositoryFactory implements dagger.internal.Factory<TaskRepository> {
    private final javax.inject.Provider<PollApi> apiProvider;
    private final javax.inject.Provider<LocalCache> storeProvider;
    private final javax.inject.Provider<Gson> gsonProvider;
    private final javax.inject.Provider<ErrorAction> errorHandlerProvider;
    private final javax.inject.Provider<CompositeDisposable> disposablesProvider;

    /**
     * The providers are only kept here; nothing is resolved until get().
     */
    public TaskRepositoryFactory(javax.inject.Provider<PollApi> apiProvider, javax.inject.Provider<LocalCache> storeProvider, javax.inject.Provider<Gson> gsonProvider, javax.inject.Provider<ErrorAction> errorHandlerProvider, javax.inject.Provider<CompositeDisposable> disposablesProvider) {
        this.apiProvider = apiProvider;
        this.storeProvider = storeProvider;
        this.gsonProvider = gsonProvider;
        this.errorHandlerProvider = errorHandlerProvider;
        this.disposablesProvider = disposablesProvider;
    }

    @Override
    public final TaskRepository get() {
        // The argument order follows the constructor, where gson comes before errorHandler: api,
        // store, gson, errorHandler, disposables.
        return new TaskRepository(apiProvider.get(), storeProvider.get(), gsonProvider.get(), errorHandlerProvider.get(), disposablesProvider.get());
    }

}
