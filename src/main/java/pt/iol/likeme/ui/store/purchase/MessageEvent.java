/*
 * Immutable bus event that carries a single text message.
 */
package pt.iol.likeme.ui.store.purchase;

@SuppressWarnings("WeakerAccess")
public final class MessageEvent {

    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
