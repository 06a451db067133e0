/*
 * Stand-in for Firebase Cloud Messaging's push service (the Firebase SDK is not served here). It
 * keeps, for the running application, the topics it is subscribed to and the token it was handed
 * (a new application, as each Robolectric test has, starts with none), and delivers messages
 * to the app's FirebaseMessagingService the way the platform would: a topic message only while
 * the app is subscribed to that topic. Nothing is sent or received over the network; a test hands
 * in messages and tokens through deliverMessage and deliverNewToken.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final String TOPIC_PREFIX = "/topics/";
    private static FirebaseMessaging instance;

    private final Application application;
    private final Set<String> topics = new LinkedHashSet<>();
    private String token;

    private FirebaseMessaging(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseMessaging getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseMessaging(application);
        }
        return instance;
    }

    /**
     * Here the call returns nothing and takes effect at once, whereas the Firebase library returns
     * a Task that completes once the server has the subscription.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    public synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }

    /** The token last handed to the app, or null before any. */
    public synchronized String getCurrentToken() {
        return token;
    }

    /**
     * Hands the message to the service's onMessageReceived. A topic message ("/topics/<name>")
     * is dropped while the app is not subscribed to that topic. Returns whether it was delivered.
     */
    public static boolean deliverMessage(FirebaseMessagingService service, RemoteMessage message) {
        String from = message.getFrom();
        if (from != null && from.startsWith(TOPIC_PREFIX)
                && !getInstance().getSubscribedTopics().contains(from.substring(TOPIC_PREFIX.length()))) {
            return false;
        }
        service.onMessageReceived(message);
        return true;
    }

    /** Keeps the new token and hands it to the service's onNewToken. */
    public static void deliverNewToken(FirebaseMessagingService service, String token) {
        synchronized (getInstance()) {
            getInstance().token = token;
        }
        service.onNewToken(token);
    }
}
