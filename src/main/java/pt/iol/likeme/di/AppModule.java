/*
 * Holds the application instance that the context and application factories read, and offers
 * static creators for an event bus, default shared preferences and a disposable container. Each
 * call to createEventBus or createCompositeDisposable builds a new instance.
 */
package pt.iol.likeme.di;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;

import pt.iol.likeme.AppApplication;

public class AppModule {
    /**
     * Package-private so the factories in this package can read it directly.
     */
    final AppApplication application;

    public AppModule(AppApplication application) {
        this.application = application;
    }

    static EventBus createEventBus() {
        return new EventBus();
    }

    static SharedPreferences createSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    static CompositeDisposable createCompositeDisposable() {
        return new CompositeDisposable();
    }
}
