package pt.iol.likeme.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
            super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean hasTokenToServer = sharedPreferences.getBoolean( "hasTokenToServer", false);

        // Once the flag is true, this block is skipped and later tokens are not written to
        // registrationId.
        if(!hasTokenToServer) {
            try {
                String refreshedToken = intent.getStringExtra("refreshedToken");
                // A null or empty token leaves the flag false, so the next token is handled again.
                if(refreshedToken!=null && !refreshedToken.isEmpty()) {
                    sharedPreferences.edit().putBoolean("hasTokenToServer", true).apply();
                    sharedPreferences.edit().putString("registrationId", refreshedToken).apply();
                } else {
                    sharedPreferences.edit().putBoolean("hasTokenToServer", false).apply();
                }
            } catch(Exception e) {
                sharedPreferences.edit().putBoolean("hasTokenToServer", false).apply();
            }
        }

        // Sent on every path, including when the token was skipped or storing it failed.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
