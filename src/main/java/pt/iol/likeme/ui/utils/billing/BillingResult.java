/*
 * Wraps a billing call's outcome as a fixed response code and message. Success means the code
 * equals BillingHelper.RESPONSE_OK; every other code, including unknown ones, counts as failure.
 */
package pt.iol.likeme.ui.utils.billing;

/**
 * Outcome of a billing operation: the billing response code and a message for the log.
 */
public class BillingResult {
    public final int response;
    public final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
