package pt.iol.likeme.ui.base.support;

/**
 * Empty value class.
 */
public final class EmptyHolder {
}
