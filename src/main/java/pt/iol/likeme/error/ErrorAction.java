/*
 * Turns a failed Rx stream into session and UI events on the shared EventBus. accept sorts the
 * Throwable by type and HTTP status and reads the JSON error body with the injected Gson. It then
 * either posts events or asks AuthManager to refresh the session with the stored refresh token.
 * The gson field is set by the factory after construction, so it must be assigned before a 401 or
 * 403 with a body arrives.
 */
package pt.iol.likeme.error;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.functions.Consumer;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import pt.iol.likeme.repository.AuthManager;
import pt.iol.likeme.ui.auth.session.InvalidTokenEvent;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.base.support.RetrofitIOExceptionEvent;

import retrofit2.HttpException;

/**
 * Handles any error from an Rx stream. HideProgressDialogEvent is always posted first. Network I/O failures
 * then post RetrofitIOExceptionEvent and stop. HTTP 401 or 403 with a body may end the session or start a token
 * refresh. Every other error is only logged.
 */
public final class ErrorAction implements Consumer<Throwable> {

  /**
   * Used only to start a token refresh when a 401 or 403 body matches neither the denied case nor
   * the locked case.
   */
  private final AuthManager authManager;

  /**
   * Source of "refresh_token". A missing key reads as the empty string, and that ends the session
   * instead of refreshing it.
   */
  private final SharedPreferences preferences;

  private final EventBus eventBus;

  /**
   * Package-visible and not final so ErrorActionFactory can assign it after the constructor runs.
   * It is null until then.
   */
  Gson gson;

  public ErrorAction(AuthManager authManager, SharedPreferences preferences,
                     EventBus eventBus) {
    this.authManager = authManager;
    this.preferences = preferences;
    this.eventBus = eventBus;
  }

  @Override
  public void accept(Throwable error) {
    Log.e("Like Me", "ErrorAction accept", error);

    // Posted before any branch so a progress dialog is dismissed even when the error is only
    // logged.
    this.eventBus.post(new HideProgressDialogEvent());

    // Network failures, timeouts included, have no response to inspect, so they get their own
    // event and skip the HTTP handling.
    if (error instanceof IOException) {
      this.eventBus.post(new RetrofitIOExceptionEvent());
      return;
    }

    if (error instanceof HttpException) {
      HttpException httpException = (HttpException) error;
      // Other statuses, and a 401 or 403 with no body, leave the method with only the log line
      // above.
      if (httpException.response().errorBody() != null
              && (httpException.code() == 401 || httpException.code() == 403)) {
        try {
          // string() reads the whole body and closes it. An empty body parses to null and returns
          // silently. A body that is not a JSON object makes getAsJsonObject throw
          // IllegalStateException, which the last catch logs.
          JsonElement errorJson = this.gson.fromJson(httpException.response().errorBody().string(), JsonElement.class);
          if (errorJson == null || errorJson.getAsJsonObject() == null) {
            return;
          }
          JsonObject jsonObject = errorJson.getAsJsonObject();
          // Only these exact pairs end the session: 401 with "access_denied" posts false and 403
          // with "access_locked" posts true. A 403 carrying "access_denied" matches neither pair
          // and goes on to the refresh branch.
          if ((httpException.code() == 401) && jsonObject.has("error") && jsonObject.get("error").getAsString().equals("access_denied")) {
            this.eventBus.post(new InvalidTokenEvent(false));
          } else if ((httpException.code() == 403) && jsonObject.has("error") && jsonObject.get("error").getAsString().equals("access_locked")) {
            this.eventBus.post(new InvalidTokenEvent(true));
          } else {
            // Example: a 401 with {"error":"invalid_token"}, or a 401 with no "error" key, lands
            // here. If a refresh token is stored it calls refreshSession; otherwise the session
            // ends.
            final String refreshToken = this.preferences.getString("refresh_token", "");
            if (TextUtils.isEmpty(refreshToken)) {
              this.eventBus.post(new InvalidTokenEvent(false));
            } else {
              this.authManager.refreshSession(refreshToken);
            }
          }
        } catch (IOException ioe) {
          // Reached when the body cannot be read. No event follows beyond the hide event already
          // posted.
          Log.e("Like Me", "ErrorAction accept error instanceof IOException", ioe);
        } catch (Exception ex) {
          // Catches parse failures and non-string "error" values. As with the read failure, only
          // the log line results.
          Log.e("Like Me", "ErrorAction accept error instanceof HttpException", ex);
        }
      }
    }
  }
}
