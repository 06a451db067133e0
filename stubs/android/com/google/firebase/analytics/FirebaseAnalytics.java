/*
 * Stand-in for Firebase Analytics (the Firebase SDK is not served here): one instance per
 * application, which records the screens and events it is given instead of sending them, so that
 * a test can read them back. Nothing leaves the device.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final Context application;
    private final List<LoggedEvent> events = new ArrayList<>();
    private String currentScreen;

    private FirebaseAnalytics(Context application) {
        this.application = application;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    /**
     * This stub ignores the activity and the override, whereas Firebase Analytics reports
     * screenClassOverride, or else the activity's class, as the screen class.
     */
    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }

    /** Records a copy of the parameters, as they are when logged. */
    public synchronized void logEvent(String name, Bundle params) {
        // The event is kept in memory only, where Firebase Analytics queues it for upload.
        events.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public synchronized String getCurrentScreen() {
        return currentScreen;
    }

    public synchronized List<LoggedEvent> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
