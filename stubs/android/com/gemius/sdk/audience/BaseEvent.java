/*
 * Stand-in for the Gemius audience SDK's BaseEvent (the Gemius SDK is not served here): the kind
 * of a hit, as the app sets it on an AudienceEvent.
 */
package com.gemius.sdk.audience;

public abstract class BaseEvent {

    public enum EventType {
        /**
         * This stub has only FULL_PAGEVIEW; the Gemius SDK defines further event types.
         */
        FULL_PAGEVIEW
    }
}
