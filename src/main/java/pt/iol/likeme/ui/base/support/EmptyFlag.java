package pt.iol.likeme.ui.base.support;

/**
 * Empty flag class.
 */
public final class EmptyFlag {
}
