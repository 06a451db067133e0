package pt.iol.likeme.ui.auth.session;

/**
 * Has no fields or methods; an instance holds no data at all.
 */
public final class SessionMarker {}
