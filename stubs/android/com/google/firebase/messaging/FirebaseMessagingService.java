/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the Firebase SDK is not served
 * here). An android.app.Service the manifest can declare; the push service stand-in
 * (FirebaseMessaging.deliverMessage / deliverNewToken) calls these two methods the way the
 * platform would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called when a message sent to this app (or to a topic it is subscribed to) arrives. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the app is handed a new registration token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
