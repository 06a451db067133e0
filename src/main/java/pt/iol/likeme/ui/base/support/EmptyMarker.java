package pt.iol.likeme.ui.base.support;

/**
 * Empty marker tag class.
 */
public final class EmptyMarker {
}
