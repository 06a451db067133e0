package pt.iol.likeme.ui.community.events;

/**
 * Tells the screens that the cached communities changed. Carries no data.
 */
public final class UpdateCachedCommunitiesEvent {
}
