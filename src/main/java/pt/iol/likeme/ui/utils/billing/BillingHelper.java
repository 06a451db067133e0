/*
 * Wraps InAppBillingService calls behind listener callbacks. startSetup decides whether any
 * operation may run at all. startAsync guards queryInventory, launchPurchaseOfType and consume
 * with a single asyncOperation slot, which is claimed at once on the calling thread and cleared on
 * the main thread just before the listener runs. Each result is worked out immediately; only its
 * delivery is delayed through handler.
 */
package pt.iol.likeme.ui.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * Google Play in-app billing: coin packs ("inapp", consumed once the server has credited them) and
 * the TV subscription ("subs"). Each answer reaches its listener on the main thread after the call
 * has returned. One operation runs at a time: another one asked for meanwhile fails, unless
 * endAsyncOperation has given up the pending one. Purchase signatures are not checked here;
 * MainActivity hands signedData and signature to the app's server, which verifies them.
 */
public class BillingHelper {
    /**
     * Codes compared with the service's answers; 0 is the only success.
     */
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    public static final int RESPONSE_ERROR = 6;

    /**
     * Item types passed to the service; consume accepts only inapp.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private final Context context;
    /**
     * Null until init runs; every answer is posted through it.
     */
    private Handler handler;
    /**
     * Set only when inapp billing is supported and never reset, so after a failed setup every
     * operation answers RESPONSE_BILLING_UNAVAILABLE.
     */
    private boolean setupDone;
    private boolean subscriptionsSupported;
    /**
     * Name of the operation holding the slot, or null when the slot is free; it appears in the
     * refusal message.
     */
    private String asyncOperation;

    public interface BillingInitListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryReceived(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(BillingResult result);
    }

    /**
     * base64PublicKey is the key the Play Store signs this app's purchases with. The server checks
     * the signatures, so no copy is kept here.
     */
    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    /**
     * Prepares the delivery of answers on the main thread. Call it before anything else.
     */
    public void init() {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Fails when in-app billing is not available. Subscriptions may be unavailable while coin packs
     * still work.
     */
    public void startSetup(final BillingInitListener listener) {
        // Subscriptions are probed only after inapp succeeds, so when inapp fails both flags stay
        // false.
        int response = InAppBillingService.isBillingSupported(ITEM_TYPE_INAPP);
        if (response == RESPONSE_OK) {
            setupDone = true;
            subscriptionsSupported = InAppBillingService.isBillingSupported(ITEM_TYPE_SUBS) == RESPONSE_OK;
        }
        // The listener gets the service's own response code, passed through unchanged.
        final BillingResult result = new BillingResult(response, response == RESPONSE_OK ? "Setup successful." : "Billing is not available.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Lists the owned purchases of the given products, coin packs and subscriptions alike.
     */
    public void queryInventory(final List<String> skus, final InventoryListener listener) {
        BillingResult result = startAsync("queryInventory");
        // Only a call that claimed the slot releases it, so a refused call leaves another
        // operation's claim in place.
        final boolean started = result == null;
        Inventory inventory = null;
        if (result == null) {
            try {
                inventory = new Inventory();
                addPurchases(inventory, ITEM_TYPE_INAPP, skus);
                // Without subscription support, owned subscriptions are left out instead of
                // failing the query.
                if (subscriptionsSupported) {
                    addPurchases(inventory, ITEM_TYPE_SUBS, skus);
                }
                result = new BillingResult(RESPONSE_OK, "Inventory refresh successful.");
            } catch (IabException e) {
                // A failure in either type aborts the whole query: the listener gets that error
                // and a null inventory, even when inapp purchases were already collected.
                result = e.result;
                inventory = null;
            }
        }
        final BillingResult answer = result;
        final Inventory answerInventory = inventory;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    // Released before the listener runs, so the listener can start the next
                    // operation at once, for example consuming a pack it found.
                    endAsyncOperation();
                }
                listener.onInventoryReceived(answer, answerInventory);
            }
        });
    }

    public void launchPurchase(Activity activity, String sku, PurchaseFinishedListener listener, String extraData) {
        // Coin packs always use request code 10001.
        launchPurchaseOfType(activity, sku, ITEM_TYPE_INAPP, 10001, listener, extraData);
    }

    /**
     * Buys sku for the user. The Play Store's purchase screen would be started from activity under
     * requestCode, with extraData (the user id) as its note; the stand-in service answers the buy
     * at once. A cancelled or refused buy gives a failure result and no purchase.
     */
    public void launchPurchaseOfType(Activity activity, String sku, String type, int requestCode, final PurchaseFinishedListener listener, String extraData) {
        BillingResult result = startAsync("launchPurchase");
        final boolean started = result == null;
        Purchase purchase = null;
        if (result == null) {
            // Checked after the slot is claimed, so this refusal also releases the slot when it is
            // delivered.
            if (ITEM_TYPE_SUBS.equals(type) && !subscriptionsSupported) {
                result = new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Subscriptions are not available.");
            } else {
                Bundle answer = InAppBillingService.buy(type, sku);
                int response = answer.getInt(InAppBillingService.RESPONSE_CODE);
                // Any non-zero code, a cancelled buy included, becomes a failure with a null
                // purchase.
                if (response != RESPONSE_OK) {
                    result = new BillingResult(response, "Purchase of " + sku + " not completed.");
                } else {
                    try {
                        purchase = new Purchase(type, answer.getString(InAppBillingService.PURCHASE_DATA), answer.getString(InAppBillingService.SIGNATURE));
                        result = new BillingResult(RESPONSE_OK, "Purchase successful.");
                    } catch (JSONException e) {
                        // Purchase data that doesn't parse as JSON turns a successful buy into
                        // RESPONSE_ERROR, and the purchase is dropped.
                        result = new BillingResult(RESPONSE_ERROR, "Bad purchase data.");
                    }
                }
            }
        }
        final BillingResult answer = result;
        final Purchase answerPurchase = purchase;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    endAsyncOperation();
                }
                listener.onPurchaseFinished(answer, answerPurchase);
            }
        });
    }

    /**
     * Gives a coin pack up so it can be bought again. Subscriptions can't be consumed.
     */
    public void consume(Purchase purchase, final ConsumeFinishedListener listener) {
        BillingResult result = startAsync("consume");
        final boolean started = result == null;
        if (result == null) {
            // The type is checked before the service is called, so a subscription never reaches
            // consumePurchase.
            if (!ITEM_TYPE_INAPP.equals(purchase.itemType)) {
                result = new BillingResult(RESPONSE_ERROR, "Items of type " + purchase.itemType + " can't be consumed.");
            } else {
                // Consumption uses the purchase token; the sku appears only in the message.
                int response = InAppBillingService.consumePurchase(purchase.token);
                result = new BillingResult(response, response == RESPONSE_OK ? "Successful consume of sku " + purchase.sku : "Error consuming sku " + purchase.sku);
            }
        }
        final BillingResult answer = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    endAsyncOperation();
                }
                listener.onConsumeFinished(answer);
            }
        });
    }

    /**
     * Gives up waiting for the pending operation, so a new one can start.
     */
    public void endAsyncOperation() {
        asyncOperation = null;
    }

    /**
     * Null when the operation may start; otherwise the failure to answer it with.
     */
    private BillingResult startAsync(String operation) {
        // Setup is checked before the slot, so no call can claim the slot until startSetup has
        // succeeded.
        if (!setupDone) {
            return new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing is not set up.");
        }
        if (asyncOperation != null) {
            // For example, calling consume while queryInventory's answer is still queued gives
            // RESPONSE_ERROR with "Can't start consume while queryInventory is in progress."
            return new BillingResult(RESPONSE_ERROR, "Can't start " + operation + " while " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
        return null;
    }

    private void addPurchases(Inventory inventory, String type, List<String> skus) throws IabException {
        Bundle owned = InAppBillingService.getPurchases(type);
        int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
        if (response != RESPONSE_OK) {
            throw new IabException(response, "Error querying owned items of type " + type);
        }
        // Entries in the two lists are paired by index: data at i goes with the signature at i.
        List<String> data = owned.getStringArrayList(InAppBillingService.PURCHASE_DATA_LIST);
        List<String> signatures = owned.getStringArrayList(InAppBillingService.SIGNATURE_LIST);
        for (int i = 0; i < data.size(); i++) {
            try {
                Purchase purchase = new Purchase(type, data.get(i), signatures.get(i));
                // Purchases of products not in skus are skipped, so an empty skus list gives an
                // empty inventory.
                if (skus.contains(purchase.sku)) {
                    inventory.addPurchase(purchase);
                }
            } catch (JSONException e) {
                // One malformed entry fails the whole query, not just that purchase.
                throw new IabException(RESPONSE_ERROR, "Bad purchase data.", e);
            }
        }
    }
}
