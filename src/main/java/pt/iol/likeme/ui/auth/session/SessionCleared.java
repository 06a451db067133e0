package pt.iol.likeme.ui.auth.session;

/**
 * Empty final class with no state or behaviour of its own.
 */
public final class SessionCleared {}
