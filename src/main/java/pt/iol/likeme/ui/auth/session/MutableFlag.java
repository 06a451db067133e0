package pt.iol.likeme.ui.auth.session;

/**
 * Holds one boolean that stays writable after construction, unlike EnabledFlag.
 */
public final class MutableFlag {
    public boolean checked;

    public MutableFlag(final boolean checked) {
        this.checked = checked;
    }
}
