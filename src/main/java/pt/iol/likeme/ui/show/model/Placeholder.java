package pt.iol.likeme.ui.show.model;

/**
 * Empty type with no fields or methods; it carries no data.
 */
public final class Placeholder {
}
