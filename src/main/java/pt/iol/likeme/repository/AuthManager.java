/*
 * Runs the account calls against the auth API and broadcasts each outcome as EventBus events:
 * login by password or external service, registration, password reset and token refresh. The
 * constructor builds a private OkHttp client and Retrofit instance with an interceptor that adds
 * device, agent and Basic authorization headers to every request. Each public method starts an Rx
 * chain that calls the API on the io scheduler and posts events on the main thread. The sign-in
 * calls write tokens, user id and username to SharedPreferences and the profile to LocalCache in a
 * map step on the io thread. Every subscription joins the shared CompositeDisposable, so disposing
 * it cancels the calls in flight.
 */
package pt.iol.likeme.repository;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import pt.iol.likeme.R;
import pt.iol.likeme.api.AuthApi;
import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.data.model.user.NotificationSettings;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.auth.session.AuthGenericAccessDeniedEvent;
import pt.iol.likeme.ui.auth.session.AuthGenericAccessLockedEvent;
import pt.iol.likeme.ui.auth.session.AuthInvalidUserNameEvent;
import pt.iol.likeme.ui.auth.session.AuthLoginSuccessEvent;
import pt.iol.likeme.ui.auth.session.AuthRequestErrorEvent;
import pt.iol.likeme.ui.auth.session.AuthResetPassEvent;
import pt.iol.likeme.ui.auth.session.InvalidTokenEvent;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class AuthManager {
  /**
   * Built once in the constructor on a client private to this class, so its timeouts, cache and
   * interceptor apply only to the calls made here.
   */
  private final Retrofit retrofit;

  protected final Gson gson;
  /**
   * Every subscription started in this class is added here. Disposing it stops pending callbacks,
   * so no events are posted for cancelled calls.
   */
  protected final CompositeDisposable disposables;
  protected final EventBus eventBus;
  /**
   * Holds "username", "access_token", "refresh_token" and "user_id". The sign-in methods write
   * them, and ErrorAction reads the refresh token.
   */
  protected final SharedPreferences preferences;
  /**
   * Receives the parsed User, with its notifications, under "st_user_profile" after each
   * successful sign-in.
   */
  protected final LocalCache storage;
  protected final Application application;
  protected final Context context;

  /**
   * Package-private, so AuthManagerFactory in this package is the way in. The HTTP stack is built
   * before the fields are assigned, and context is used only to read the base URL string.
   */
  AuthManager(Application application, GsonConverterFactory converterFactory, Context context,
                     RxJava2CallAdapterFactory callAdapterFactory, EventBus eventBus,
                     SharedPreferences preferences, LocalCache storage, Gson gson,
                     CompositeDisposable disposables) {

    Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
    OkHttpClient okHttpClient = null;

    // create OkHttp interceptors
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    // headers and bodies carry credentials and tokens, so they are not logged
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
    // Application interceptors run in the order they are added. The logger therefore sees each
    // request before these headers are attached.
    AuthInterceptor interceptor = new AuthInterceptor();
    OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
    httpBuilder.addInterceptor(loggingInterceptor);
    httpBuilder.addInterceptor(interceptor);

    // create OkHttp cache
    File cacheDirectory = new File(application.getCacheDir(), "http");
    // 75 * 1024 * 1024 = 78,643,200 bytes. This is the most OkHttp keeps in the "http" folder
    // under the app cache directory before it evicts entries.
    int cacheSize = 75 * 1024 * 1024; // 75 MiB
    Cache cache = new Cache(cacheDirectory, cacheSize);
    httpBuilder.cache(cache);

    // timeouts use milliseconds
    httpBuilder.connectTimeout(10000, TimeUnit.MILLISECONDS);
    // Connect and read each give up after 10 s. A timeout arrives as an IOException
    // (SocketTimeoutException), which the sign-in handlers report as "generic" and refreshSession
    // ignores.
    httpBuilder.readTimeout(10000, TimeUnit.MILLISECONDS);

    okHttpClient = httpBuilder.build();

    // AuthApi paths resolve against this URL (the api_base_url setting). Retrofit rejects a base
    // URL whose path does not end in "/".
    String baseUrl = context.getString(R.string.api_base_url);

    retrofitBuilder.client(okHttpClient);
    retrofitBuilder.baseUrl(baseUrl);
    // Turns response bodies into the JsonElement values that every AuthApi call here delivers to
    // its chain.
    retrofitBuilder.addConverterFactory(converterFactory);
    // Lets AuthApi methods return Rx types, which the public methods below subscribe to.
    retrofitBuilder.addCallAdapterFactory(callAdapterFactory);

    this.retrofit = retrofitBuilder.build();

    // The interceptor reads application only when a request runs, after construction has finished,
    // so the order of these assignments does not affect it.
    this.eventBus = eventBus;
    this.preferences = preferences;
    this.storage = storage;
    this.gson = gson;
    this.context = context;
    this.application = application;
    this.disposables = disposables;
  }

  /**
   * Password-grant login through a service (such as "facebook") with the account's id and token
   * there. On success it stores that id as the username (only if non-empty), both tokens and the
   * user id, and caches the profile. It then posts HideProgressDialogEvent and
   * AuthLoginSuccessEvent(false).
   */
  @SuppressWarnings("TryFinallyCanBeTryWithResources")
  public void loginWithProvider(final String service, final String id,
                                final String token) {

    // Each call makes a new AuthApi proxy from the shared Retrofit. The request only starts when
    // subscribe runs at the end of the chain.
    Disposable disposable = this.retrofit.create(AuthApi.class)
            .loginWithService(service, "password", id, token)
            .subscribeOn(Schedulers.io())
            .map(new Function<JsonElement, JsonElement>() {
              @Override
              public JsonElement apply(JsonElement element) throws Exception {
                // Runs on the io thread, so the preference and cache writes stay off the main
                // thread. Any exception here skips the success consumer and reaches the error
                // consumer, which posts "generic" because the error is not an HttpException; a
                // missing "access_token" is one example.
                JsonObject json = element.getAsJsonObject();
                final User user = gson.fromJson(json.get("user"), User.class);

                SharedPreferences.Editor editor = preferences.edit();
                // An empty or null id leaves any previously stored username in place.
                if (id != null && !id.isEmpty()) {
                  editor.putString("username", id);
                }
                editor.putString("access_token", json.get("access_token").getAsString());
                editor.putString("refresh_token", json.get("refresh_token").getAsString());
                editor.putString("user_id", user.id);
                // Nothing is saved before apply, so a throw on any line above leaves the stored
                // session untouched. apply updates the in-memory values at once and writes to disk
                // later, so ErrorAction sees the new refresh token immediately.
                editor.apply();

                // cache the user profile
                user.notifications = gson.fromJson(json.get("user").getAsJsonObject().get("notifications"), NotificationSettings.class);
                storage.put("st_user_profile", user);
                // Returns the response unchanged. The subscriber below ignores its content and
                // only posts events.
                return element;
              }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<JsonElement>() {
              @Override
              public void accept(JsonElement jsonElement) throws Exception {
                // Runs on the main thread after the map step has finished, so any screen reacting
                // to the success event can already read the new tokens and profile.
                eventBus.post(new HideProgressDialogEvent());
                eventBus.post(new AuthLoginSuccessEvent(false));
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                // HideProgressDialogEvent always comes first. 401 "access_denied" posts AuthGenericAccessDeniedEvent,
                // and 403 "access_locked" posts AuthGenericAccessLockedEvent. A 422 whose message starts with one
                // of the two prefixes posts AuthInvalidUserNameEvent with that message. Any other body with
                // "error" posts AuthRequestErrorEvent with its value, any other body AuthRequestErrorEvent "generic".
                eventBus.post(new HideProgressDialogEvent());
                // Only HTTP errors are inspected. IOExceptions, timeouts and exceptions thrown in
                // the map step go straight to the generic event at the end.
                if (throwable instanceof HttpException) {
                  try {
                    HttpException response = (HttpException) throwable;
                    if (response.response().errorBody() != null) {
                      try {
                        // The body can be read only once, which is why this handler, not
                        // ErrorAction, gets to inspect it for these calls.
                        JsonElement jsonElement = gson.fromJson(response.response().errorBody().string(), JsonElement.class);
                        if (jsonElement != null) {
                          JsonObject errorJson = jsonElement.getAsJsonObject();
                          if (errorJson != null) {
                            // The checks run in order and stop at the first match. A 422 whose
                            // body has no "message" makes the third check throw a
                            // NullPointerException; the outer catch logs it and control reaches
                            // the generic event.
                            if (response.code() == 401 && errorJson.get("error") != null && errorJson.get("error").getAsString().equals("access_denied")) {
                              eventBus.post(new AuthGenericAccessDeniedEvent());
                            } else if (response.code() == 403 && errorJson.get("error") != null && errorJson.get("error").getAsString().equals("access_locked")) {
                              eventBus.post(new AuthGenericAccessLockedEvent());
                            } else if (response.code() == 422 && (errorJson.get("message").getAsString().startsWith("Esse nome de utilizador") || errorJson.get("message").getAsString().startsWith("Esse nome possui"))) {
                              eventBus.post(new AuthInvalidUserNameEvent(errorJson.get("message").getAsString())); // invalid user name
                            } else {
                              eventBus.post(new AuthRequestErrorEvent(errorJson.get("error") != null ? errorJson.get("error").getAsString() : "generic"));
                            }
                            // Returning here skips the generic event, so exactly one outcome event
                            // follows the hide event.
                            return;
                          }
                        }
                      } catch (IOException ioe) {
                        // Reached when the body cannot be read. Execution continues to the generic
                        // event.
                        Log.e("Like Me", "AuthManager genericAuthError IOException", ioe);
                      }
                    }
                  } catch (Exception ex) {
                    // Catches parse failures, a body that is not an object (getAsJsonObject throws
                    // IllegalStateException) and fields of the wrong type. The generic event still
                    // follows.
                    Log.e("Like Me", "AuthManager simpleOAuthRequestError Exception", ex);
                  }
                }

                // Reached by every error that did not hit the return above.
                eventBus.post(new AuthRequestErrorEvent("generic")); // generic error
              }
            });

    // Once the shared container is disposed, the chain posts no events, even if the server has
    // already answered.
    this.disposables.add(disposable);
  }

  /**
   * Same as loginWithProvider but sends no service, and success posts AuthLoginSuccessEvent(true)
   * instead of false.
   */
  @SuppressWarnings("TryFinallyCanBeTryWithResources")
  public void loginWithPassword(final String username,
                                final String password) {
    // Sends the "password" grant with the typed credentials. Only the username and tokens are
    // written afterwards; the password is never stored.
    Disposable disposable = this.retrofit.create(AuthApi.class)
            .login("password", username, password)
            .subscribeOn(Schedulers.io())
            .map(new Function<JsonElement, JsonElement>() {
              @Override
              public JsonElement apply(JsonElement element) throws Exception {
                JsonObject json = element.getAsJsonObject();
                final User user = gson.fromJson(json.get("user"), User.class);

                SharedPreferences.Editor editor = preferences.edit();
                // A null or empty username keeps any earlier stored value. Tokens and user id are
                // replaced on every success.
                if (username != null && !username.isEmpty()) {
                  editor.putString("username", username);
                }
                editor.putString("access_token", json.get("access_token").getAsString());
                editor.putString("refresh_token", json.get("refresh_token").getAsString());
                // user.id comes from the response's "user" object. If that object is missing, the
                // User parse yields null, this line throws, and the error consumer posts
                // "generic".
                editor.putString("user_id", user.id);
                editor.apply();

                // cache the user profile
                user.notifications = gson.fromJson(json.get("user").getAsJsonObject().get("notifications"), NotificationSettings.class);
                storage.put("st_user_profile", user);
                return element;
              }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<JsonElement>() {
              @Override
              public void accept(JsonElement jsonElement) throws Exception {
                eventBus.post(new HideProgressDialogEvent());
                eventBus.post(new AuthLoginSuccessEvent(true));
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                // Posted first so the dialog closes even when the body parse below fails.
                eventBus.post(new HideProgressDialogEvent());
                if (throwable instanceof HttpException) {
                  try {
                    HttpException response = (HttpException) throwable;
                    if (response.response().errorBody() != null) {
                      try {
                        JsonElement jsonElement = gson.fromJson(response.response().errorBody().string(), JsonElement.class);
                        if (jsonElement != null) {
                          JsonObject errorJson = jsonElement.getAsJsonObject();
                          if (errorJson != null) {
                            // Example: a 401 with body {"error":"access_denied"} posts
                            // AuthGenericAccessDeniedEvent. A 401 with {"error":"invalid_grant"}
                            // fails all three checks and posts
                            // AuthRequestErrorEvent("invalid_grant").
                            if (response.code() == 401 && errorJson.get("error") != null && errorJson.get("error").getAsString().equals("access_denied")) {
                              eventBus.post(new AuthGenericAccessDeniedEvent());
                            } else if (response.code() == 403 && errorJson.get("error") != null && errorJson.get("error").getAsString().equals("access_locked")) {
                              eventBus.post(new AuthGenericAccessLockedEvent());
                            } else if (response.code() == 422 && (errorJson.get("message").getAsString().startsWith("Esse nome de utilizador") || errorJson.get("message").getAsString().startsWith("Esse nome possui"))) {
                              eventBus.post(new AuthInvalidUserNameEvent(errorJson.get("message").getAsString())); // invalid user name
                            } else {
                              eventBus.post(new AuthRequestErrorEvent(errorJson.get("error") != null ? errorJson.get("error").getAsString() : "generic"));
                            }
                            return;
                          }
                        }
                      } catch (IOException ioe) {
                        Log.e("Like Me", "AuthManager genericAuthError IOException", ioe);
                      }
                    }
                  } catch (Exception ex) {
                    Log.e("Like Me", "AuthManager simpleOAuthRequestError Exception", ex);
                  }
                }

                eventBus.post(new AuthRequestErrorEvent("generic")); // generic error
              }
            });
    this.disposables.add(disposable);
  }

  /**
   * Sends the email to requestAccess and stores nothing. Success posts HideProgressDialogEvent then
   * AuthResetPassEvent. Errors are mapped as in the other login methods.
   */
  @SuppressWarnings("TryFinallyCanBeTryWithResources")
  public void requestPasswordReset(final String email) {

    Disposable disposable = this.retrofit.create(AuthApi.class)
            .requestAccess(email)
            .subscribeOn(Schedulers.io())
            .map(new Function<JsonElement, JsonElement>() {
              // Identity map: the response body is not read, so any successful status counts as
              // success.
              @Override
              public JsonElement apply(JsonElement element) throws Exception {
                return element;
              }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<JsonElement>() {
              @Override
              public void accept(JsonElement jsonElement) throws Exception {
                eventBus.post(new HideProgressDialogEvent());
                // Posted after the hide event, in the same order the sign-in methods use for their
                // success events.
                eventBus.post(new AuthResetPassEvent());
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                eventBus.post(new HideProgressDialogEvent());
                if (throwable instanceof HttpException) {
                  try {
                    HttpException response = (HttpException) throwable;
                    if (response.response().errorBody() != null) {
                      try {
                        JsonElement jsonElement = gson.fromJson(response.response().errorBody().string(), JsonElement.class);
                        if (jsonElement != null) {
                          JsonObject errorJson = jsonElement.getAsJsonObject();
                          if (errorJson != null) {
                            // Example: a 422 whose "message" begins with "Esse nome possui" posts
                            // AuthInvalidUserNameEvent carrying the whole message. A 422 with any
                            // other message falls to the else branch.
                            if (response.code() == 401 && errorJson.get("error") != null && errorJson.get("error").getAsString().equals("access_denied")) {
                              eventBus.post(new AuthGenericAccessDeniedEvent());
                            } else if (response.code() == 403 && errorJson.get("error") != null && errorJson.get("error").getAsString().equals("access_locked")) {
                              eventBus.post(new AuthGenericAccessLockedEvent());
                            } else if (response.code() == 422 && (errorJson.get("message").getAsString().startsWith("Esse nome de utilizador") || errorJson.get("message").getAsString().startsWith("Esse nome possui"))) {
                              eventBus.post(new AuthInvalidUserNameEvent(errorJson.get("message").getAsString())); // invalid user name
                            } else {
                              // If "error" is absent, the event carries "generic", the same value
                              // as the fallback at the end.
                              eventBus.post(new AuthRequestErrorEvent(errorJson.get("error") != null ? errorJson.get("error").getAsString() : "generic"));
                            }
                            return;
                          }
                        }
                      } catch (IOException ioe) {
                        Log.e("Like Me", "AuthManager genericAuthError IOException", ioe);
                      }
                    }
                  } catch (Exception ex) {
                    Log.e("Like Me", "AuthManager simpleOAuthRequestError Exception", ex);
                  }
                }

                eventBus.post(new AuthRequestErrorEvent("generic")); // generic error
              }
            });

    this.disposables.add(disposable);
  }

  /**
   * Sends the reset code and the new password to resetPassword. On success it stores the account's
   * user name, both tokens and the user id, and caches the profile. It then posts
   * HideProgressDialogEvent and AuthLoginSuccessEvent(true).
   */
  public void resetPassword(final String code, final String password) {
    // The reset code travels with a "password" grant. A successful reply signs the user in, so
    // this chain stores a full session like the login methods.
    Disposable disposable = this.retrofit.create(AuthApi.class)
            .resetPassword("password", code, password)
            .subscribeOn(Schedulers.io())
            .map(new Function<JsonElement, JsonElement>() {
              @Override
              public JsonElement apply(JsonElement element) throws Exception {
                JsonObject json = element.getAsJsonObject();
                final User user = gson.fromJson(json.get("user"), User.class);

                SharedPreferences.Editor editor = preferences.edit();
                // Unlike the other sign-in methods, the username comes from the response's User
                // and is written without a check. A null userName makes putString remove the
                // stored entry.
                editor.putString("username", user.userName);
                editor.putString("access_token", json.get("access_token").getAsString());
                editor.putString("refresh_token", json.get("refresh_token").getAsString());
                editor.putString("user_id", user.id);
                editor.apply();

                // cache the user profile
                user.notifications = gson.fromJson(json.get("user").getAsJsonObject().get("notifications"), NotificationSettings.class);
                storage.put("st_user_profile", user);
                return element;
              }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<JsonElement>() {
              @Override
              public void accept(JsonElement jsonElement) throws Exception {
                eventBus.post(new HideProgressDialogEvent());
                eventBus.post(new AuthLoginSuccessEvent(true));
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                eventBus.post(new HideProgressDialogEvent());
                if (throwable instanceof HttpException) {
                  try {
                    HttpException response = (HttpException) throwable;
                    // A 401 or 403 from this call is handled here, not by ErrorAction, so a
                    // rejected code never starts a token refresh.
                    if (response.response().errorBody() != null) {
                      try {
                        JsonElement jsonElement = gson.fromJson(response.response().errorBody().string(), JsonElement.class);
                        if (jsonElement != null) {
                          JsonObject errorJson = jsonElement.getAsJsonObject();
                          if (errorJson != null) {
                            if (response.code() == 401 && errorJson.get("error") != null && errorJson.get("error").getAsString().equals("access_denied")) {
                              eventBus.post(new AuthGenericAccessDeniedEvent());
                            } else if (response.code() == 403 && errorJson.get("error") != null && errorJson.get("error").getAsString().equals("access_locked")) {
                              eventBus.post(new AuthGenericAccessLockedEvent());
                            } else if (response.code() == 422 && (errorJson.get("message").getAsString().startsWith("Esse nome de utilizador") || errorJson.get("message").getAsString().startsWith("Esse nome possui"))) {
                              eventBus.post(new AuthInvalidUserNameEvent(errorJson.get("message").getAsString())); // invalid user name
                            } else {
                              eventBus.post(new AuthRequestErrorEvent(errorJson.get("error") != null ? errorJson.get("error").getAsString() : "generic"));
                            }
                            return;
                          }
                        }
                      } catch (IOException ioe) {
                        Log.e("Like Me", "AuthManager genericAuthError IOException", ioe);
                      }
                    }
                  } catch (Exception ex) {
                    Log.e("Like Me", "AuthManager simpleOAuthRequestError Exception", ex);
                  }
                }

                eventBus.post(new AuthRequestErrorEvent("generic")); // generic error
              }
            });
    this.disposables.add(disposable);
  }

  /**
   * Swaps in a new token pair from a refresh_token grant. It posts no HideProgressDialogEvent. Its errors go
   * to its own consumer, not ErrorAction, so a failed refresh never triggers another refresh.
   */
  @SuppressWarnings("TryFinallyCanBeTryWithResources")
  public void refreshSession(String refreshToken) {
    // Only the refresh token is sent. The interceptor adds the same device and Basic headers as
    // for every other call.
    Disposable disposable = retrofit.create(AuthApi.class)
            .refreshLogin("refresh_token", refreshToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<JsonElement>() {
              @Override
              public void accept(JsonElement element) throws Exception {
                // There is no map step, so this runs on the main thread. Both tokens are read
                // before the editor opens, so a response missing either one throws here and
                // reaches the error consumer with nothing saved.
                JsonObject json = element.getAsJsonObject();
                final String newAccessToken = json.get("access_token").getAsString();
                final String newRefreshToken = json.get("refresh_token").getAsString();

                SharedPreferences.Editor editor = preferences.edit();
                // Both tokens are replaced together. The old refresh token is not kept, so only
                // the new one can be used for the next refresh.
                editor.putString("access_token", newAccessToken);
                editor.putString("refresh_token", newRefreshToken);
                editor.apply();
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                // Network failures, timeouts included, are dropped silently and the old tokens
                // stay in place. Any HTTP error, or a body missing a token, posts
                // InvalidTokenEvent(false).
                if (!(throwable instanceof IOException)) {
                  eventBus.post(new InvalidTokenEvent(false));
                }
              }
            });
    this.disposables.add(disposable);
  }

  /**
   * Registers with the password grant. The fixed true is sent alongside the optIn flag. On
   * success it stores the username (if non-empty), both tokens and the user id, caches the
   * profile, and posts HideProgressDialogEvent and AuthLoginSuccessEvent(false).
   */
  @SuppressWarnings("TryFinallyCanBeTryWithResources")
  public void register(final String email, final String password,
                       final String name, final String username, final boolean optIn) {
    // Email, password, name and username are sent as given. Nothing is checked here, so empty
    // values reach the server, which answers with its own error body.
    Disposable disposable = this.retrofit.create(AuthApi.class)
            .register("password", email, password, name, username, true, optIn)
            .subscribeOn(Schedulers.io())
            .map(new Function<JsonElement, JsonElement>() {
              @Override
              public JsonElement apply(JsonElement element) throws Exception {
                JsonObject json = element.getAsJsonObject();
                final User user = gson.fromJson(json.get("user"), User.class);

                SharedPreferences.Editor editor = preferences.edit();

                // Stores the username from the form, not one read from the response. Empty or null
                // keeps any earlier value.
                if (username != null && !username.isEmpty()) {
                  editor.putString("username", username);
                }

                editor.putString("access_token", json.get("access_token").getAsString());
                editor.putString("refresh_token", json.get("refresh_token").getAsString());
                editor.putString("user_id", user.id);
                editor.apply();

                // Notifications come from the same "user" object as the User parsed above and are
                // attached before the profile is cached.
                user.notifications = gson.fromJson(json.get("user").getAsJsonObject().get("notifications"), NotificationSettings.class);
                storage.put("st_user_profile", user);
                return element;
              }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<JsonElement>() {
              @Override
              public void accept(JsonElement jsonElement) throws Exception {
                eventBus.post(new HideProgressDialogEvent());
                eventBus.post(new AuthLoginSuccessEvent(false));
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                // The error mapping matches the login methods. A parsed object with no match posts
                // AuthRequestErrorEvent "generic".
                eventBus.post(new HideProgressDialogEvent());
                if (throwable instanceof HttpException) {
                  try {
                    HttpException response = (HttpException) throwable;
                    // With no error body, the outer try ends without a return and the generic
                    // event follows.
                    if (response.response().errorBody() != null) {
                      try {
                        JsonElement jsonElement = gson.fromJson(response.response().errorBody().string(), JsonElement.class);
                        if (jsonElement != null) {
                          JsonObject errorJson = jsonElement.getAsJsonObject();
                          if (errorJson != null) {
                            // Example: a 403 with {"error":"access_locked"} posts
                            // AuthGenericAccessLockedEvent. A 403 with {"error":"access_denied"}
                            // does not match the first check, which needs 401, so it posts
                            // AuthRequestErrorEvent("access_denied").
                            if (response.code() == 401 && errorJson.get("error") != null && errorJson.get("error").getAsString().equals("access_denied")) {
                              eventBus.post(new AuthGenericAccessDeniedEvent());
                            } else if (response.code() == 403 && errorJson.get("error") != null && errorJson.get("error").getAsString().equals("access_locked")) {
                              eventBus.post(new AuthGenericAccessLockedEvent());
                            } else if (response.code() == 422 && (errorJson.get("message").getAsString().startsWith("Esse nome de utilizador") || errorJson.get("message").getAsString().startsWith("Esse nome possui"))) {
                              eventBus.post(new AuthInvalidUserNameEvent(errorJson.get("message").getAsString())); // invalid user name
                            } else {
                              eventBus.post(new AuthRequestErrorEvent(errorJson.get("error") != null ? errorJson.get("error").getAsString() : "generic"));
                            }
                            return;
                          }
                        }
                      } catch (IOException ioe) {
                        Log.e("Like Me", "AuthManager genericAuthError IOException", ioe);
                      }
                    }
                  } catch (Exception ex) {
                    Log.e("Like Me", "AuthManager simpleOAuthRequestError Exception", ex);
                  }
                }

                eventBus.post(new AuthRequestErrorEvent("generic")); // generic error
              }
            });
    this.disposables.add(disposable);
  }

  /**
   * Adds the same device, agent, accept and Basic authorization headers to every request on this
   * client and then forwards it. The response passes back unchanged. As an inner class it reads
   * the outer application field.
   */
  final class AuthInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

      Request original = chain.request();
      HttpUrl originalHttpUrl = original.url();

      Request.Builder requestBuilder = original.newBuilder();
      // Rebuilds the URL with no changes, so path and query stay as Retrofit built them.
      requestBuilder.url(originalHttpUrl.newBuilder().build());

      // Queried on every request, not cached, and sent as "x-mobile-id".
      String androidId = Settings.Secure.getString(application.getApplicationContext().getContentResolver(),
              Settings.Secure.ANDROID_ID);
      requestBuilder.addHeader("x-mobile-id", androidId);

      String model = Build.MODEL;
      int version = Build.VERSION.SDK_INT;
      String versionRelease = Build.VERSION.RELEASE;

      // Example: with MODEL "X1", SDK_INT 29 and RELEASE "10", this gives "Like Me/1.2.0 (Android;
      // model X1; version 29; versionRelease 10)".
      String userAgent = "Like Me/1.2.0 (Android; model " + model + "; version " + version + "; versionRelease " + versionRelease + ")";

      String clientId = "YOUR_CLIENT_ID";
      String clientSecret = "YOUR_CLIENT_SECRET";
      String idSecret = clientId + ":" + clientSecret;
      // The client id and client secret strings are joined with ":", encoded as UTF-8 and
      // Base64-encoded with okio, giving the standard HTTP Basic form "Basic " followed by the
      // encoded text.
      String authString = "Basic " + okio.ByteString.encodeString(idSecret, StandardCharsets.UTF_8).base64();

      requestBuilder.addHeader("Authorization", authString);
      requestBuilder.addHeader("User-Agent", userAgent);
      requestBuilder.addHeader("Accept", "application/json");

      // newBuilder already copied the method and body. Setting them again keeps the request as it
      // was apart from the added headers.
      requestBuilder.method(original.method(), original.body());

      Request request = requestBuilder.build();
      // Hands the request to the next interceptor or the network and returns its response
      // untouched.
      return chain.proceed(request);
    }
  }

}
