package pt.iol.likeme.ui.auth.session;

/**
 * Immutable ready flag; the value cannot change after construction.
 */
public final class ReadyFlag {
    public final boolean ready;

    public ReadyFlag(final boolean ready) {
        this.ready = ready;
    }
}
