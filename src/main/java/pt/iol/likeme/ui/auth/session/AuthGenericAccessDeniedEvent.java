package pt.iol.likeme.ui.auth.session;

/**
 * Posted by AuthManager when the server answers a sign-in request with 401 "access_denied".
 */
public final class AuthGenericAccessDeniedEvent {}
