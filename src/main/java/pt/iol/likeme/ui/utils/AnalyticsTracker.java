/*
 * Reports screen views and user events to Firebase Analytics and to Gemius audience measurement
 * through static helpers that take the analytics instance as an argument. trackPageview is the
 * only method that reaches Gemius, while the event helpers write only to Firebase, each logging
 * one Bundle under two event names. A null Firebase instance skips the Firebase part without
 * error.
 */
package pt.iol.likeme.ui.utils;

import android.app.Activity;
import android.os.Bundle;

import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsTracker {
    public static void trackPageview(FirebaseAnalytics firebaseAnalytics, Activity activity, String page) {
        // A null activity stops both trackers, because setting the Firebase screen and building
        // the Gemius event both need it.
        if (activity == null) {
            return;
        }

        if (firebaseAnalytics != null) {
            firebaseAnalytics.setCurrentScreen(activity, page, null);
            Bundle params = new Bundle();
            params.putString("tipo_conteudo", page);
            firebaseAnalytics.logEvent("Pageview", params);
        }

        // The Gemius hit is sent even when firebaseAnalytics is null, as long as an activity was
        // given.
        AudienceEvent event = new AudienceEvent(activity);
        event.setHitCollectorHost("http://gapt.hit.gemius.pl");
        event.setScriptIdentifier("YOUR_GEMIUS_SCRIPT_IDENTIFIER");
        event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
        event.addExtraParameter("1.2.0", page);
        event.sendEvent();
    }

    public static void trackEvent(FirebaseAnalytics firebaseAnalytics, String category, String action) {
        // An empty label is passed so the Bundle always carries a label key.
        trackLabeledEvent(firebaseAnalytics, category, action, "");
    }

    public static void trackLabeledEvent(FirebaseAnalytics firebaseAnalytics, String category, String action, String label) {
        if (null != firebaseAnalytics) {
            Bundle params = new Bundle();
            params.putString("category", category);
            params.putString("action", action);
            params.putString("label", label);
            params.putString("tipo_conteudo", category);
            // The same Bundle is logged twice, so each call counts as both a generic fb_event and
            // a Pageview, with the category doubling as the content type.
            firebaseAnalytics.logEvent("fb_event", params);
            firebaseAnalytics.logEvent("Pageview", params);
        }
    }

    public static void trackPlayerEvent(FirebaseAnalytics firebaseAnalytics, String category, String action, String label) {
        if (null != firebaseAnalytics) {
            Bundle params = new Bundle();
            params.putString("category", category);
            params.putString("action", action);
            params.putString("label", label);
            params.putString("tipo_conteudo", category);
            firebaseAnalytics.logEvent("fb_event", params);
            // This matches trackLabeledEvent except that the second log uses Event_player instead
            // of Pageview.
            firebaseAnalytics.logEvent("Event_player", params);
        }
    }
}
