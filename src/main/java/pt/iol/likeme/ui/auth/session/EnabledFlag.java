package pt.iol.likeme.ui.auth.session;

/**
 * Immutable holder for one boolean, fixed once it is constructed.
 */
public final class EnabledFlag {
    public final boolean enabled;

    public EnabledFlag(final boolean enabled) {
        this.enabled = enabled;
    }
}
