/*
 * Checked exception carrying a BillingResult built from a response code and message, whose message
 * also becomes the exception message.
 */
package pt.iol.likeme.ui.utils.billing;

public class IabException extends Exception {
    /**
     * Package-private, so code in the billing package can read the response code from the
     * exception.
     */
    BillingResult result;

    private IabException(BillingResult r) {
        this (r, null);
    }

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    private IabException(BillingResult r, Exception cause) {
        super(r.message, cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }
}
