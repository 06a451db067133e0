/*
 * Two final ids, set once by the constructor; messageId is the public one, and neither is checked
 * to name a real resource.
 */
package pt.iol.likeme.ui.base.support;

/**
 * Asks the activity to show its progress dialog with the message messageId.
 */
public final class ShowProgressDialogEvent {
    private final int titleId;
    public final int messageId;

    /**
     * Parameters run (titleId, messageId): new ShowProgressDialogEvent(1, 2) gives messageId == 2.
     */
    public ShowProgressDialogEvent(int titleId, int messageId){
        this.titleId = titleId;
        this.messageId = messageId;
    }

}
