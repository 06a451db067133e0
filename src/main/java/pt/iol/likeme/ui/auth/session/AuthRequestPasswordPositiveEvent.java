/*
 * One final field set by the constructor; the email is neither trimmed nor checked for format
 * here.
 */
package pt.iol.likeme.ui.auth.session;

/**
 * Carries the email typed in the forgot-password dialog, stored exactly as given, including null.
 */
public final class AuthRequestPasswordPositiveEvent {
    public final String email;

    public AuthRequestPasswordPositiveEvent(final String email) {
        this.email = email;
    }
}
