/*
 * One final field, set once by the constructor, so the message cannot change afterwards.
 */
package pt.iol.likeme.ui.auth.session;

/**
 * Carries the server's message for a refused user name; null is stored as given.
 */
public final class AuthInvalidUserNameEvent {
    public final String message;

    public AuthInvalidUserNameEvent(final String message) {
        this.message = message;
    }
}
