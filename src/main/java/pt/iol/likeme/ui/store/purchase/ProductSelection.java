/*
 * Immutable value pairing a product id with whether that product is selected.
 */
package pt.iol.likeme.ui.store.purchase;

public final class ProductSelection {

    public final boolean selected;
    public final String productId;

    public ProductSelection(boolean selected, String productId) {
        this.selected = selected;
        this.productId = productId;
    }
}
