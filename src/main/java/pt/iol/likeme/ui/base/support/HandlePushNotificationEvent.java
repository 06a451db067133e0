package pt.iol.likeme.ui.base.support;

/**
 * Posted by the push notification dialog's positive button.
 */
public final class HandlePushNotificationEvent {
}
