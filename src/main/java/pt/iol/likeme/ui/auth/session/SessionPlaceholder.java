package pt.iol.likeme.ui.auth.session;

/**
 * Empty final class with no members, so it carries no state.
 */
public final class SessionPlaceholder {}
