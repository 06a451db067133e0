package pt.iol.likeme.ui.base.support;

/**
 * Posted by the update dialog's positive button, to open the app's store listing.
 */
public final class AppUpdateRequiredEvent {
}
