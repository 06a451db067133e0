package pt.iol.likeme.ui.community.events;

/**
 * Asks the screens to show that a community message arrived (badges, notification flags). Carries no data.
 */
public final class CommunitiesShowMessageNotificationEvent {
}
