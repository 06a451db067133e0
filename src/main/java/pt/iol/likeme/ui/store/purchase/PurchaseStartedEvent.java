/*
 * Marker event with no fields, told apart from others by its type alone.
 */
package pt.iol.likeme.ui.store.purchase;

@SuppressWarnings("WeakerAccess")
public final class PurchaseStartedEvent {
}
