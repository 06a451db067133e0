// Stand-in for the Play Store's in-app billing service, which the app's BillingHelper would bind to
// on a device ("com.android.vending.billing.InAppBillingService.BIND") and which can't be had here.
// It answers unpaid: the account owns nothing and a buy does not complete (the user cancels). Only a
// test's own call to setPurchase makes the account own a purchase: the inventory then lists it and
// a buy of that product completes with it, until it is consumed.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "PURCHASE_DATA";
    public static final String SIGNATURE = "SIGNATURE";
    public static final String PURCHASE_DATA_LIST = "PURCHASE_DATA_LIST";
    public static final String SIGNATURE_LIST = "SIGNATURE_LIST";

    /** Purchase token -> {item type, purchase data}; the stand-in holds no signing key. */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static int orders;

    private InAppBillingService() {
    }

    /**
     * A test's own call: the account owns a paid purchase of sku ("inapp" or "subs"). Returns the
     * purchase data the app receives and sends to its server.
     */
    public static synchronized String setPurchase(String type, String sku) {
        orders++;
        String token = "token-" + orders;
        try {
            String data = new JSONObject().put("orderId", "order-" + orders).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).toString();
            owned.put(token, new String[]{type, data});
            return data;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int isBillingSupported(String type) {
        return "inapp".equals(type) || "subs".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** The owned purchases of one item type. */
    public static synchronized Bundle getPurchases(String type) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(type)) {
                data.add(purchase[1]);
                // Each signature is left empty in this stub, whereas Google Play signs every
                // purchase's data with the app's key.
                signatures.add("");
            }
        }
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(SIGNATURE_LIST, signatures);
        return answer;
    }

    /** A buy completes only with a purchase of that product the account owns; else it is cancelled. */
    public static synchronized Bundle buy(String type, String sku) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
        // Google Play answers a buy of a product the account already owns with ITEM_ALREADY_OWNED
        // (7); this stub instead completes it with the owned purchase's data.
        for (String[] purchase : owned.values()) {
            try {
                if (purchase[0].equals(type) && new JSONObject(purchase[1]).getString("productId").equals(sku)) {
                    answer.putInt(RESPONSE_CODE, RESULT_OK);
                    answer.putString(PURCHASE_DATA, purchase[1]);
                    answer.putString(SIGNATURE, "");
                    break;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return answer;
    }

    /** Consuming gives the purchase up, so the product can be bought again. */
    public static synchronized int consumePurchase(String purchaseToken) {
        // This stub consumes subscriptions too, whereas Google Play consumes only in-app products.
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
