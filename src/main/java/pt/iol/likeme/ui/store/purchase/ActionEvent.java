/*
 * Bus event carrying the product key of a completed carrier billing purchase.
 */
package pt.iol.likeme.ui.store.purchase;

public final class ActionEvent {

    public final String action;

    public ActionEvent(String action) {
        this.action = action;
    }
}
