package pt.iol.likeme.ui.auth.session;

/**
 * Posted by the positive button of a dialog with the "authLoginAction" action; it carries no data.
 */
public final class AuthLoginPositiveEvent {}
