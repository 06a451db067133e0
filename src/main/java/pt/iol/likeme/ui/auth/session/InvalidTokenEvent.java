/*
 * Immutable event; locked is final and fixed by the constructor, so no handler can change it.
 */
package pt.iol.likeme.ui.auth.session;

/**
 * Posted when the session can no longer be used. locked tells a locked account from an invalid
 * session.
 */
public final class InvalidTokenEvent {
    public final boolean locked;

    public InvalidTokenEvent(final boolean locked) {
        this.locked = locked;
    }
}
