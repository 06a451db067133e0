/*
 * Stand-in for the Gemius audience SDK's AudienceEvent (the Gemius SDK is not served here): an
 * audience hit that is recorded per application on sendEvent instead of being sent to the hit
 * collector, so that a test can read it back. Nothing leaves the device.
 */
package com.gemius.sdk.audience;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AudienceEvent extends BaseEvent {

    private static final Map<Context, List<AudienceEvent>> SENT = new WeakHashMap<>();

    private final Context application;
    private final Map<String, String> extraParameters = new LinkedHashMap<>();

    public AudienceEvent(Context context) {
        this.application = context.getApplicationContext();
    }

    /**
     * This stub ignores the host, the script identifier and the event type, which the Gemius SDK
     * uses to address and describe the hit.
     */
    public void setHitCollectorHost(String hitCollectorHost) {
    }

    public void setScriptIdentifier(String scriptIdentifier) {
    }

    public void setEventType(EventType eventType) {
    }

    public void addExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void sendEvent() {
        synchronized (SENT) {
            List<AudienceEvent> sent = SENT.get(application);
            if (sent == null) {
                sent = new ArrayList<>();
                SENT.put(application, sent);
            }
            sent.add(this);
        }
    }

    /** The events sent so far by the application of this context, oldest first. */
    public static List<AudienceEvent> getSentEvents(Context context) {
        synchronized (SENT) {
            List<AudienceEvent> sent = SENT.get(context.getApplicationContext());
            return sent == null ? Collections.<AudienceEvent>emptyList() : new ArrayList<>(sent);
        }
    }

    public Map<String, String> getExtraParameters() {
        return Collections.unmodifiableMap(extraParameters);
    }
}
