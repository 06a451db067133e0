/*
 * Builds RemoteUrlService objects for Dagger. Each get() resolves both providers and passes them
 * to the package-private constructor, which is reachable only from this package.
 */
package pt.iol.likeme.repository;

import pt.iol.likeme.api.StreamApi;
import pt.iol.likeme.error.ErrorAction;

public final class RemoteUrlServiceFactory implements dagger.internal.Factory<RemoteUrlService> {
    private final javax.inject.Provider<StreamApi> apiProvider;
    private final javax.inject.Provider<ErrorAction> errorHandlerProvider;

    public RemoteUrlServiceFactory(javax.inject.Provider<StreamApi> apiProvider, javax.inject.Provider<ErrorAction> errorHandlerProvider) {
        this.apiProvider = apiProvider;
        this.errorHandlerProvider = errorHandlerProvider;
    }

    @Override
    public final RemoteUrlService get() {
        // Argument order: api, then errorHandler.
        return new RemoteUrlService(apiProvider.get(), errorHandlerProvider.get());
    }

}
