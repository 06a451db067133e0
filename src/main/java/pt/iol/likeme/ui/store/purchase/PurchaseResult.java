/*
 * Immutable purchase outcome made of a success flag and a message; the constructor accepts any
 * message, null included.
 */
package pt.iol.likeme.ui.store.purchase;

@SuppressWarnings("WeakerAccess")
public final class PurchaseResult {

    public final boolean success;
    public final String message;

    public PurchaseResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

}
