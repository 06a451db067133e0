/*
 * Supplies ContestantRepository through Dagger's Factory interface. Each get() call queries each
 * of the five providers once and uses the results as the repository's constructor arguments. The
 * factory caches nothing itself, so each get() yields a new repository.
 */
package pt.iol.likeme.repository;

import com.google.gson.Gson;

import dagger.internal.Factory;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.api.ContestantApi;
import pt.iol.likeme.error.ErrorAction;

/**
 * Must share the repository's package, since the ContestantRepository constructor is
 * package-private.
 */
public final class ContestantRepositoryFactory implements Factory<ContestantRepository> {
  private final Provider<ContestantApi> contestantApiProvider;

  private final Provider<LocalCache> cacheProvider;

  private final Provider<ErrorAction> errorHandlerProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<CompositeDisposable> disposablesProvider;

  /**
   * Only stores the providers and defers resolving them to get(), so this constructor has no
   * effect beyond assigning fields.
   */
  public ContestantRepositoryFactory(Provider<ContestantApi> contestantApiProvider,
      Provider<LocalCache> cacheProvider, Provider<ErrorAction> errorHandlerProvider,
      Provider<Gson> gsonProvider, Provider<CompositeDisposable> disposablesProvider) {
    this.contestantApiProvider = contestantApiProvider;
    this.cacheProvider = cacheProvider;
    this.errorHandlerProvider = errorHandlerProvider;
    this.gsonProvider = gsonProvider;
    this.disposablesProvider = disposablesProvider;
  }

  @Override
  public ContestantRepository get() {
    // Arguments follow the constructor order: api, cache, errorHandler, gson, disposables.
    // cacheProvider supplies the LocalCache.
    return new ContestantRepository(contestantApiProvider.get(), cacheProvider.get(), errorHandlerProvider.get(), gsonProvider.get(), disposablesProvider.get());
  }
}
