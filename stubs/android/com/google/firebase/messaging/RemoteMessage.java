/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (the Firebase SDK is not served here): a
 * message as the push service hands it to the app: its sender ("/topics/<name>" for a topic
 * message), its data payload and its optional notification.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * This constructor is public here for tests; the Firebase library builds messages through
     * RemoteMessage.Builder.
     */
    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message carries no notification payload. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        /**
         * This Notification carries only a body; Firebase's also has a title and more.
         */
        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
