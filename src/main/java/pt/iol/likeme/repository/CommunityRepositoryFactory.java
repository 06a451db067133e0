/*
 * Builds CommunityRepository instances for dependency injection. The constructor stores one
 * javax.inject Provider per dependency. Each get() call asks every provider for one value and
 * passes the six results to the repository constructor. No repository is kept between calls, so
 * whether repositories share a ChatApi, cache or CompositeDisposable depends on what the providers
 * return.
 */
package pt.iol.likeme.repository;

import com.google.gson.Gson;

import dagger.internal.Factory;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.api.ChatApi;
import pt.iol.likeme.error.ErrorAction;

/**
 * Sits in the repository package because the CommunityRepository constructor is package-private.
 */
public final class CommunityRepositoryFactory implements Factory<CommunityRepository> {
  private final Provider<ChatApi> chatApiProvider;

  private final Provider<LocalCache> cacheProvider;

  private final Provider<ErrorAction> errorHandlerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<CompositeDisposable> disposablesProvider;

  /**
   * Providers are stored unresolved and none is called until get(), so building the factory only
   * assigns fields.
   */
  public CommunityRepositoryFactory(Provider<ChatApi> chatApiProvider,
      Provider<LocalCache> cacheProvider, Provider<ErrorAction> errorHandlerProvider,
      Provider<EventBus> eventBusProvider, Provider<Gson> gsonProvider,
      Provider<CompositeDisposable> disposablesProvider) {
    this.chatApiProvider = chatApiProvider;
    this.cacheProvider = cacheProvider;
    this.errorHandlerProvider = errorHandlerProvider;
    this.eventBusProvider = eventBusProvider;
    this.gsonProvider = gsonProvider;
    this.disposablesProvider = disposablesProvider;
  }

  @Override
  public CommunityRepository get() {
    // Argument order must match the constructor: api, cache, errorHandler, eventBus, gson,
    // disposables. cacheProvider supplies the LocalCache.
    return new CommunityRepository(chatApiProvider.get(), cacheProvider.get(), errorHandlerProvider.get(), eventBusProvider.get(), gsonProvider.get(), disposablesProvider.get());
  }
}
