/*
 * Single-flag event; checked starts as the constructor argument and any holder of the event may
 * later overwrite it.
 */
package pt.iol.likeme.ui.auth.session;

/**
 * Posted by AuthManager after a successful sign-in. Its flag stays writable after construction,
 * unlike InvalidTokenEvent's.
 */
public final class AuthLoginSuccessEvent {
    public boolean checked;

    public AuthLoginSuccessEvent(final boolean checked) {
        this.checked = checked;
    }
}
