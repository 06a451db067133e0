package pt.iol.likeme.ui.auth.session;

/**
 * Immutable name string, stored exactly as given, including null.
 */
public final class NameHolder {
    public final String name;

    public NameHolder(final String name) {
        this.name = name;
    }
}
