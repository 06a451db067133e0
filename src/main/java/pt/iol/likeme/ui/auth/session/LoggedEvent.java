package pt.iol.likeme.ui.auth.session;

/**
 * Posted once a signed-in session is ready; it carries no data.
 */
public final class LoggedEvent {}
