package pt.iol.likeme.ui.auth.session;

/**
 * Immutable email string; no format check happens here and null passes through.
 */
public final class EmailHolder {
    public final String email;

    public EmailHolder(final String email) {
        this.email = email;
    }
}
