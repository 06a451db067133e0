/*
 * Records a push token in the default shared preferences, then sends a local registrationComplete
 * broadcast. The hasTokenToServer flag marks that registrationId holds a token. A non-empty
 * refreshedToken extra sets the flag and saves the token. An empty or missing extra clears the
 * flag, but only when the flag was already false.
 */
package pt.iol.likeme.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
            // IntentService uses this name for its worker thread; onHandleIntent runs on that
            // thread, one intent at a time.
            super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean hasTokenToServer = sharedPreferences.getBoolean( "hasTokenToServer", false);

        // A new token is always written to registrationId. Without one, a token that is still to
        // be sent is kept.
        if(!hasTokenToServer || !TextUtils.isEmpty(intent.getStringExtra("refreshedToken"))) {
            try {
                String refreshedToken = intent.getStringExtra("refreshedToken");
                // Example: with the flag true and an empty extra, the outer check fails and
                // nothing is written, so the flag stays true.
                if(refreshedToken!=null && !refreshedToken.isEmpty()) {
                    sharedPreferences.edit().putBoolean("hasTokenToServer", true).apply();
                    sharedPreferences.edit().putString("registrationId", refreshedToken).apply();
                } else {
                    sharedPreferences.edit().putBoolean("hasTokenToServer", false).apply();
                }
            } catch(Exception e) {
                // Any exception while reading the extra or writing leaves the flag false.
                sharedPreferences.edit().putBoolean("hasTokenToServer", false).apply();
            }
        }

        // Sent on every call, including when nothing was written, so a listener can't tell from it
        // whether the token changed.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
