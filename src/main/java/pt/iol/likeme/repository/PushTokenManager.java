/*
 * Sends a push token to the server for the android platform and records a preference flag when the
 * call succeeds. The request runs on the io scheduler and the result is handled on the main
 * thread. The subscription is added to the injected CompositeDisposable so that it can be
 * cancelled.
 */
package pt.iol.likeme.repository;

import android.content.SharedPreferences;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import pt.iol.likeme.api.PushApi;
import pt.iol.likeme.error.ErrorAction;

public final class PushTokenManager {
    private final PushApi api;
    protected final SharedPreferences prefs;
    private final ErrorAction errorHandler;
    protected final CompositeDisposable disposables;

    PushTokenManager(PushApi api, SharedPreferences prefs, ErrorAction errorHandler, CompositeDisposable disposables) {
        this.api = api;
        this.prefs = prefs;
        this.errorHandler = errorHandler;
        this.disposables = disposables;
    }

    public final void register(String token) {
        disposables.add(api.registerPush("android", token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public final void accept(Object o) throws Exception {
                // On success the flag "hasTokenToServer" is written as false; on failure
                // errorHandler runs and the flag is left unchanged.
                prefs.edit().putBoolean("hasTokenToServer", false).apply();
            }
        }, errorHandler));
    }
}
