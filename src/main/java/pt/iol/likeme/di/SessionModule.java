/*
 * Declares only an empty final class, with no members, so it does nothing when used.
 */
package pt.iol.likeme.di;

public final class SessionModule {
}
