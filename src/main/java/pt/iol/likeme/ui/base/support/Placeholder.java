package pt.iol.likeme.ui.base.support;

/**
 * Empty tag class.
 */
public final class Placeholder {
}
