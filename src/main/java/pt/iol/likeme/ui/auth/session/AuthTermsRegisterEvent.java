/*
 * Same shape as AuthTermsFacebookEvent; the class, not a field, tells the two terms flows apart.
 */
package pt.iol.likeme.ui.auth.session;

/**
 * Posted when the terms are accepted before registering, with the opt-in state; the field stays
 * writable.
 */
public final class AuthTermsRegisterEvent {
    public boolean optIn;

    public AuthTermsRegisterEvent(final boolean optIn) {
        this.optIn = optIn;
    }
}
