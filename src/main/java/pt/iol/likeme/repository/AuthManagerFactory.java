/*
 * Dagger factory that makes a new AuthManager on each get(). It draws all nine dependencies from
 * their Providers at call time and passes them to the package-private constructor. Every
 * AuthManager builds its own OkHttp client, cache and Retrofit in that constructor, so each get()
 * repeats that setup. The instance therefore shares state with others only through the providers
 * that return shared objects, such as the CompositeDisposable, EventBus and SharedPreferences.
 */
package pt.iol.likeme.repository;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.Factory;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

import pt.iol.likeme.data.local.LocalCache;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class AuthManagerFactory implements Factory<AuthManager> {
  private final Provider<Application> applicationProvider;

  private final Provider<GsonConverterFactory> converterFactoryProvider;

  private final Provider<Context> contextProvider;

  private final Provider<RxJava2CallAdapterFactory> callAdapterFactoryProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<LocalCache> storageProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<CompositeDisposable> disposablesProvider;

  /**
   * Each Provider is stored and not called here, so no dependency is created until get() runs.
   */
  public AuthManagerFactory(
          Provider<Application> applicationProvider,
          Provider<GsonConverterFactory> converterFactoryProvider,
          Provider<Context> contextProvider,
          Provider<RxJava2CallAdapterFactory> callAdapterFactoryProvider,
          Provider<EventBus> eventBusProvider,
          Provider<SharedPreferences> preferencesProvider,
          Provider<LocalCache> storageProvider,
          Provider<Gson> gsonProvider,
          Provider<CompositeDisposable> disposablesProvider) {
    this.applicationProvider = applicationProvider;
    this.converterFactoryProvider = converterFactoryProvider;
    this.contextProvider = contextProvider;
    this.callAdapterFactoryProvider = callAdapterFactoryProvider;
    this.eventBusProvider = eventBusProvider;
    this.preferencesProvider = preferencesProvider;
    this.storageProvider = storageProvider;
    this.gsonProvider = gsonProvider;
    this.disposablesProvider = disposablesProvider;
  }

  @Override
  public AuthManager get() {
    // Arguments follow the constructor's parameter order. The Application and the Context are both
    // passed: the Application supplies the cache directory and the interceptor's device id, and
    // the Context supplies only the base URL string.
    return new AuthManager(
            applicationProvider.get(),
            converterFactoryProvider.get(),
            contextProvider.get(),
            callAdapterFactoryProvider.get(),
            eventBusProvider.get(),
            preferencesProvider.get(),
            storageProvider.get(),
            gsonProvider.get(),
            disposablesProvider.get());
  }
}
