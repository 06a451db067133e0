package pt.iol.likeme.ui.auth.session;

/**
 * Posted by AuthManager when the server answers a sign-in request with 403 "access_locked".
 */
public final class AuthGenericAccessLockedEvent {}
