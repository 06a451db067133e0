/*
 * Creates FeedRepository objects on demand. get() resolves the timeline API, cache, error handler,
 * Gson and disposable-container providers and hands the values to the FeedRepository constructor.
 * Every call produces a new repository, while the providers decide whether the underlying
 * dependencies are shared.
 */
package pt.iol.likeme.repository;

import com.google.gson.Gson;

import dagger.internal.Factory;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.api.TimelineApi;
import pt.iol.likeme.error.ErrorAction;

public final class FeedRepositoryFactory implements Factory<FeedRepository> {
  /**
   * Each provider field is final and set once in the constructor, and get() reads all five of
   * them.
   */
  private final Provider<TimelineApi> feedApiProvider;

  private final Provider<LocalCache> cacheProvider;

  private final Provider<ErrorAction> errorHandlerProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<CompositeDisposable> disposablesProvider;

  /**
   * Nothing is resolved here; each provider is first consulted inside get().
   */
  public FeedRepositoryFactory(Provider<TimelineApi> feedApiProvider, Provider<LocalCache> cacheProvider,
      Provider<ErrorAction> errorHandlerProvider, Provider<Gson> gsonProvider,
      Provider<CompositeDisposable> disposablesProvider) {
    this.feedApiProvider = feedApiProvider;
    this.cacheProvider = cacheProvider;
    this.errorHandlerProvider = errorHandlerProvider;
    this.gsonProvider = gsonProvider;
    this.disposablesProvider = disposablesProvider;
  }

  @Override
  public FeedRepository get() {
    // Arguments are passed in the order api, cache, errorHandler, gson, disposables.
    // cacheProvider supplies the LocalCache.
    return new FeedRepository(feedApiProvider.get(), cacheProvider.get(), errorHandlerProvider.get(), gsonProvider.get(), disposablesProvider.get());
  }
}
