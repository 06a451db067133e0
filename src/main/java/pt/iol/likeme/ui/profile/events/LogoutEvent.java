/*
 * Empty marker event; only its type carries meaning for subscribers.
 */
package pt.iol.likeme.ui.profile.events;

public final class LogoutEvent {}
