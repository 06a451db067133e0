package pt.iol.likeme.ui.show.model;

/**
 * Event emitted when user selects one of the available chats
 */
public final class ChatSelectedEvent {

    /**
     * Fields are public and mutable; subscribers read chatId and kind directly rather than through
     * getters.
     */
    public String chatId = null;
    public String kind = null;

    /**
     * get an instance of the event to populate and publish
     *
     * @param chatId id of the selected chat
     * @param kind   kind of the selected chat, e.g. friend
     */
    public ChatSelectedEvent(String chatId, String kind) {
        this.kind = kind;
        this.chatId = chatId;
    }
}
