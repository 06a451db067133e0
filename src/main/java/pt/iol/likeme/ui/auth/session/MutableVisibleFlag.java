package pt.iol.likeme.ui.auth.session;

/**
 * Visibility flag whose public field callers may change after construction.
 */
public final class MutableVisibleFlag {
    public boolean visible;

    public MutableVisibleFlag(final boolean visible) {
        this.visible = visible;
    }
}
