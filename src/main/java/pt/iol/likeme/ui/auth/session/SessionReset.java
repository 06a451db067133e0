package pt.iol.likeme.ui.auth.session;

/**
 * Carries no data; construction takes no arguments and sets nothing.
 */
public final class SessionReset {}
