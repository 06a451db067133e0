/*
 * Handles Firebase Cloud Messaging callbacks. A new token is handed to RegistrationIntentService
 * as the refreshedToken extra. Each incoming message goes to one of three MainActivity static
 * hooks, chosen by its sender and by whether it carries a notification part.
 */
package pt.iol.likeme.push;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

import pt.iol.likeme.ui.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        try {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            intent.putExtra("refreshedToken", token);
            // startService throws IllegalStateException when the app may not start a background
            // service; in that case the token is only logged and not passed on.
            startService(intent);
        } catch (IllegalStateException e) {
            Log.e("Like Me", e.getMessage(), e);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String messageBody ="";
        if(remoteMessage.getNotification()!=null) {
            messageBody = remoteMessage.getNotification().getBody();
        }

        Map<String, String> params = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // The /topics/live check comes first, so live topic messages reach the UI hook even when
        // they carry a notification. Other notification messages pass the data map as JSON along
        // with the body, and data-only messages fall to the last branch.
        if (remoteMessage.getFrom() != null && remoteMessage.getFrom().startsWith("/topics/live")) {
            MainActivity.postCommunityMessageOnUi(remoteMessage.getFrom(), params.get("message"));
        } else if (notification != null) {
            MainActivity.showPushNotification(new JSONObject(params).toString(), messageBody);
        } else {
            MainActivity.postCommunityMessage(remoteMessage.getFrom(), params.get("message"));
        }
    }


}
