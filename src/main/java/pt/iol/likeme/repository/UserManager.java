/*
 * Fetches, caches and updates the signed-in user's profile, and wraps the UserApi link-service and
 * logout calls. Profile answers are parsed with Gson. The user id goes into SharedPreferences
 * under "user_id", and the User goes into LocalCache under "st_user_profile", the key also used by
 * getCachedProfile, cacheProfile and clear. Network calls run on the io scheduler and deliver on
 * the main thread, except linkService, which sets no schedulers. updateProfile and linkService
 * keep their subscriptions in the shared CompositeDisposable, while fetchProfile and logout return
 * a Single for the caller to subscribe.
 */
package pt.iol.likeme.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import pt.iol.likeme.R;
import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.api.UserApi;
import pt.iol.likeme.error.ErrorAction;
import pt.iol.likeme.data.model.user.NotificationSettings;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.auth.session.InvalidTokenEvent;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.profile.events.ProfileChangeEvent;

import retrofit2.HttpException;

public final class UserManager {
    public final UserApi api;
    public final ErrorAction errorHandler;
    protected final LocalCache cache;
    protected final SharedPreferences preferences;
    protected final EventBus eventBus;
    protected final Gson gson;
    /**
     * Subscriptions started here are added to this composite and last until it is cleared or
     * disposed.
     */
    protected final CompositeDisposable disposables;


    /**
     * Package-private; UserManagerFactory passes the dependencies in this order.
     */
    UserManager(UserApi api, LocalCache cache, SharedPreferences preferences, ErrorAction errorHandler, EventBus eventBus, Gson gson, CompositeDisposable disposables) {
        this.api = api;
        this.cache = cache;
        this.preferences = preferences;
        this.errorHandler = errorHandler;
        this.eventBus = eventBus;
        this.gson = gson;
        this.disposables = disposables;
    }


    //---- User Profile ----/


    public final io.reactivex.Single<User> fetchProfile() {
        // observeOn comes before map, so the Gson parse and the preference and cache writes below
        // run on the main thread, not on io.
        return this.api.getProfile().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(
                new Function<JsonObject, User>() {
                    @Override
                    public final User apply(JsonObject jsonObject) throws Exception {
                        User user = UserManager.this.gson.fromJson(jsonObject, User.class);
                        // A second parse of the "notifications" member replaces whatever the first
                        // parse put there. If that member is absent, fromJson receives null and
                        // returns null.
                        user.notifications = UserManager.this.gson.fromJson(jsonObject.get("notifications"), NotificationSettings.class);
                        SharedPreferences.Editor editor = UserManager.this.preferences.edit();
                        // SharedPreferences treats a null value as remove, so a profile without an
                        // id deletes "user_id". apply writes to disk asynchronously.
                        editor.putString("user_id", user.id);
                        editor.apply();
                        UserManager.this.cache.put("st_user_profile", user);
                        return user;
                    }
                }
        ).doOnError(this.errorHandler);

    }


    /**
     * Does not throw: any cache exception posts InvalidTokenEvent(false) and returns a placeholder User
     * instead.
     */
    public final User getCachedProfile() {
        try {
            return this.cache.get("st_user_profile", User.class);
        } catch (Exception e) {
            this.eventBus.post(new InvalidTokenEvent(false));
            // This path never returns null.
            return new User("");
        }
    }


    public final void cacheProfile(User user) {
        this.cache.put("st_user_profile", user);
    }

    /**
     * Replaces the cached profile with the same placeholder getCachedProfile falls back on.
     */
    public final void clear() {
        cacheProfile(new User(""));
    }


    /**
     * The caller gets no result back. Success is announced with ProfileChangeEvent, and failure
     * with HideProgressDialogEvent plus toasts on the given context.
     */
    public final void updateProfile(User profile, final Context context) {
        CompositeDisposable compositeDisposable = this.disposables;
        // On failure, doOnError runs first, and then the same error reaches errorHandler in
        // subscribe, so both run.
        Disposable dis = this.api.updateProfile(profile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError(
                new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) throws Exception {
                        UserManager.this.eventBus.post(new HideProgressDialogEvent());
                        // Any other throwable, such as a network IOException, gets no toast here,
                        // only the hide event above and errorHandler.
                        if (throwable instanceof HttpException) {
                            HttpException error = (HttpException) throwable;
                            // The body is read through a peek, so errorHandler can still read
                            // it (a 401 there starts the token refresh).
                            if (error.response().errorBody() != null) {
                                try {
                                    JsonElement parsed = UserManager.this.gson.fromJson(error.response().errorBody().source().peek().readUtf8(), JsonElement.class);
                                    // An empty error body makes Gson return null, so control goes
                                    // straight to the generic toast.
                                    if (parsed != null) {
                                        JsonObject asJsonObject = parsed.getAsJsonObject();
                                        // Example: a 422 body {"message":"Esse nome possui ..."}
                                        // shows that message, and a 400 body
                                        // {"errors":{"email":"..."}} shows the email text. The
                                        // generic toast below follows in every HttpException case,
                                        // so any specific message appears together with it.
                                        if (error.code() == 422 && asJsonObject.has("message") && (asJsonObject.get("message").getAsString().startsWith("Esse nome de utilizador") || asJsonObject.get("message").getAsString().startsWith("Esse nome possui"))) {
                                            Toast.makeText(context, asJsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                        } else {
                                            JsonElement errors = asJsonObject.get("errors");
                                            if (errors != null) {
                                                JsonElement emailError = errors.getAsJsonObject().get("email");
                                                if (emailError != null) {
                                                    Toast.makeText(context, emailError.getAsString(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                } catch (IOException ex) {
                                    // Only an IOException from reading the body is caught, and the
                                    // generic toast still follows.
                                    Log.e("Like Me", "UserManager updateUserProfile error", ex);
                                }
                            }
                            Toast.makeText(context, R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ).subscribe(
                new Consumer<JsonObject>() {
                    @Override
                    public final void accept(JsonObject jsonObject) throws Exception {
                        // Same parse and store steps as fetchProfile, on the main thread, and
                        // ProfileChangeEvent is posted only after the new profile is cached.
                        User user = UserManager.this.gson.fromJson(jsonObject, User.class);
                        user.notifications = UserManager.this.gson.fromJson(jsonObject.get("notifications"), NotificationSettings.class);
                        SharedPreferences.Editor editor = UserManager.this.preferences.edit();
                        editor.putString("user_id", user.id);
                        editor.apply();
                        UserManager.this.cache.put("st_user_profile", user);
                        UserManager.this.eventBus.post(new ProfileChangeEvent());
                    }
                }, this.errorHandler);
        // The caller gets nothing it could cancel, so the shared composite is the only handle on
        // this request.
        compositeDisposable.add(dis);
    }

    //---- Service ----/

    public final void linkService(String service, String token) {
        CompositeDisposable compositeDisposable = this.disposables;
        // With no subscribeOn or observeOn, subscription starts on the calling thread and the
        // empty success consumer runs wherever the api Single emits. Only failures have an effect,
        // through errorHandler.
        Disposable dis = this.api.linkService(service, token).subscribe(
                new Consumer<Object>() {
                    @Override
                    public final void accept(Object obj) throws Exception {
                        // Response is not used
                    }
                }, this.errorHandler);
        compositeDisposable.add(dis);
    }

    /**
     * Calls the logout endpoint off the main thread; the answer comes back on the main thread.
     */
    public final Single<JsonElement> logout() {
        // This method does not touch the cache or preferences. The cached profile stays until
        // clear or cacheProfile replaces it, and "user_id" is left as it is.
        return this.api.logout().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
