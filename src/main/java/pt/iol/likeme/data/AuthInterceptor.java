/*
 * Adds auth and client headers to every outgoing OkHttp request before passing it down the chain.
 * It sends the stored bearer token when one exists, plus the device's ANDROID_ID, a fixed
 * User-Agent and a JSON Content-Type. The original method and body are kept.
 */
package pt.iol.likeme.data;

import android.app.Application;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthInterceptor implements Interceptor {

    private final SharedPreferences preferences;
    private final Application application;

    public AuthInterceptor(SharedPreferences preferences, Application application) {
        this.preferences = preferences;
        this.application = application;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        HttpUrl url = originalRequest.url();
        Request.Builder builder = originalRequest.newBuilder();
        // The URL is rebuilt from its own builder with no changes, so the request still goes to
        // the original address.
        builder.url(url.newBuilder().build());

        // The token is read on each request, so a new value applies to the next call. If no token
        // is stored, header is not called with "Authorization" at all.
        String token = preferences.getString("access_token", null);
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }

        // header() replaces any existing value with the same name, so a User-Agent or Content-Type
        // set by the caller is overwritten here.
        builder.header("x-mobile-id", Settings.Secure.getString(application.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        builder.header("User-Agent", "Like Me");
        builder.header("Content-Type", "application/json");
        builder.method(originalRequest.method(), originalRequest.body());
        return chain.proceed(builder.build());
    }
}
