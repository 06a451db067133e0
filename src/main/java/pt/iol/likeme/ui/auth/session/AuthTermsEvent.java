/*
 * Immutable event; optIn is final and set only by its constructor.
 */
package pt.iol.likeme.ui.auth.session;

/**
 * Posted when the "appTerms" terms dialog is accepted, with the optional box's opt-in state.
 */
public final class AuthTermsEvent {
    public final boolean optIn;

    public AuthTermsEvent(final boolean optIn) {
        this.optIn = optIn;
    }
}
