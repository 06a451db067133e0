/*
 * Immutable holder pairing a topic key with its payload string; neither field is checked for null
 * when set.
 */
package pt.iol.likeme.ui.community.events;

/**
 * A push message for the chats: key is the topic it came from ("/topics/..."), value its JSON
 * payload.
 */
public final class KeyValuePair {
    public final String key;
    public final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
