/*
 * Immutable pair of user name and new password, both final and set only by the constructor; empty
 * strings pass through unchanged.
 */
package pt.iol.likeme.ui.auth.session;

/**
 * Posted by the new-password dialog's positive button with its two fields; neither value is
 * checked here.
 */
public final class AuthLoginForgotPositiveEvent {
    public final String username;
    public final String password;

    public AuthLoginForgotPositiveEvent(final String username, final String password) {
        this.username = username;
        this.password = password;
    }
}
