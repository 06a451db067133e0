package pt.iol.likeme.ui.auth.session;

/**
 * Active flag held in a public field that callers may reassign.
 */
public final class MutableActiveFlag {
    public boolean active;

    public MutableActiveFlag(final boolean active) {
        this.active = active;
    }
}
