package pt.iol.likeme.ui.profile.events;

/*
  Posted on the event bus when the user confirms the delete account dialog.
 */

public final class DeleteAccountEvent {
}
