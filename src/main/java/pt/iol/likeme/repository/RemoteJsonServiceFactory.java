/*
 * Builds RemoteJsonService objects for Dagger. Each get() resolves both providers and calls the
 * package-private constructor, which is visible because the factory is in the same package.
 */
package pt.iol.likeme.repository;

import pt.iol.likeme.api.StoreApi;
import pt.iol.likeme.error.ErrorAction;

public final class RemoteJsonServiceFactory implements dagger.internal.Factory<RemoteJsonService> {
    private final javax.inject.Provider<StoreApi> apiProvider;
    private final javax.inject.Provider<ErrorAction> errorHandlerProvider;

    public RemoteJsonServiceFactory(javax.inject.Provider<StoreApi> apiProvider, javax.inject.Provider<ErrorAction> errorHandlerProvider) {
        this.apiProvider = apiProvider;
        this.errorHandlerProvider = errorHandlerProvider;
    }

    @Override
    public final RemoteJsonService get() {
        // Argument order: api, then errorHandler.
        return new RemoteJsonService(apiProvider.get(), errorHandlerProvider.get());
    }

}
