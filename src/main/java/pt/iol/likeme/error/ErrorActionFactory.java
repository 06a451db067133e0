/*
 * Dagger factory that builds a new ErrorAction on every get(), pulling each dependency from its
 * Provider at that moment. Three dependencies go through the constructor, and Gson is assigned to
 * the package-visible field afterwards. The instance is therefore complete only once get()
 * returns, and any code creating ErrorAction by hand must set gson the same way.
 */
package pt.iol.likeme.error;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

import pt.iol.likeme.repository.AuthManager;

public final class ErrorActionFactory implements Factory<ErrorAction> {
  private final Provider<AuthManager> authManagerProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<Gson> gsonProvider;

  public ErrorActionFactory(Provider<AuthManager> authManagerProvider,
                            Provider<SharedPreferences> preferencesProvider, Provider<EventBus> eventBusProvider,
                            Provider<Gson> gsonProvider) {
    this.authManagerProvider = authManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.eventBusProvider = eventBusProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ErrorAction get() {
    // No instance is cached here. Each call gives a separate object, though they may share the
    // same EventBus and preferences if those providers return one instance.
    ErrorAction instance =
            new ErrorAction(
                    authManagerProvider.get(), preferencesProvider.get(), eventBusProvider.get());
    // Gson is set as a field, not through the constructor
    instance.gson = this.gsonProvider.get();
    return instance;
  }
}
