package pt.iol.likeme.ui.base.support;

/**
 * Empty type class.
 */
public final class EmptyToken {
}
