package pt.iol.likeme.ui.auth.session;

/**
 * Immutable username and password pair; neither value is checked here.
 */
public final class CredentialPair {
    public final String username;
    public final String password;

    public CredentialPair(final String username, final String password) {
        this.username = username;
        this.password = password;
    }
}
