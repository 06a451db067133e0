/*
 * Final class with no fields or methods, identified only by its type.
 */
package pt.iol.likeme.ui.profile.events;

public final class ProfileChangeEvent {}
