package pt.iol.likeme.ui.auth.session;

/**
 * Empty final class; instances differ only by identity, never by content.
 */
public final class SessionEvent {}
