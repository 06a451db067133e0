package pt.iol.likeme.ui.community.events;

/**
 * Asks the community screens to link the Facebook account (the "addfacebook" dialog action). Carries no data.
 */
public final class CommunitiesAddFacebookEvent {
}
