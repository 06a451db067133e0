/*
 * Builds a purchase from the signed JSON by reading productId and purchaseToken out of it, and
 * keeps the raw text unchanged beside its signature.
 */
package pt.iol.likeme.ui.utils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it. signedData is the purchase JSON exactly as received,
 * which the app's server verifies together with signature.
 */
public class Purchase {
    public final String itemType;
    public final String sku;
    public final String token;
    public final String signedData;
    public final String signature;

    public Purchase(String itemType, String signedData, String signature) throws JSONException {
        // Parsing comes first, so malformed data or a missing productId or purchaseToken throws
        // JSONException before any field is assigned.
        JSONObject json = new JSONObject(signedData);
        this.itemType = itemType;
        this.sku = json.getString("productId");
        this.token = json.getString("purchaseToken");
        this.signedData = signedData;
        this.signature = signature;
    }
}
