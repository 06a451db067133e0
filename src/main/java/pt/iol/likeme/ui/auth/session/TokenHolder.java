package pt.iol.likeme.ui.auth.session;

/**
 * Immutable holder for a single token string; null is stored as given.
 */
public final class TokenHolder {
    public final String token;

    public TokenHolder(final String token) {
        this.token = token;
    }
}
