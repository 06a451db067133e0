/*
 * Holds the owned purchases in a map keyed by product id, filled through the package-private
 * addPurchase. A second purchase with the same sku replaces the first.
 */
package pt.iol.likeme.ui.utils.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by product id.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.sku, purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /**
     * Null when the user does not own the product.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
