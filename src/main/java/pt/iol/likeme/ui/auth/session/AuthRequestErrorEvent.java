/*
 * Immutable event: error is final, so the code cannot change after construction.
 */
package pt.iol.likeme.ui.auth.session;

/**
 * Carries the "error" code of a failed sign-in request, or "generic"; null passes through.
 */
public final class AuthRequestErrorEvent {
    public final String error;

    public AuthRequestErrorEvent(final String error) {
        this.error = error;
    }
}
