package pt.iol.likeme.ui.auth.session;

/**
 * Posted by AuthManager once a password reset has been requested; it carries no data.
 */
public final class AuthResetPassEvent {}
