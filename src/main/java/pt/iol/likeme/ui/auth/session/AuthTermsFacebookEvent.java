/*
 * Same shape as AuthTermsRegisterEvent; optIn starts as the constructor argument and any handler
 * may change it.
 */
package pt.iol.likeme.ui.auth.session;

/**
 * Posted when the terms are accepted before a Facebook sign-in, with the opt-in state; the field
 * stays writable.
 */
public final class AuthTermsFacebookEvent {
    public boolean optIn;

    public AuthTermsFacebookEvent(final boolean optIn) {
        this.optIn = optIn;
    }
}
