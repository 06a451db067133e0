package pt.iol.likeme.ui.base.support;

/**
 * Holds a String value.
 */
public final class StringHolder {
    /**
     * Stored exactly as passed, including null.
     */
    public final String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
