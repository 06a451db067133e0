/*
 * Binds the six TextViews of PaymentMethodFragment's layout to its fields by resource id, and
 * clears those fields again on unbind.
 */
package pt.iol.likeme.ui.store.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class PaymentMethodFragment_ViewBinding implements Unbinder {
  private PaymentMethodFragment target;

  public PaymentMethodFragment_ViewBinding(PaymentMethodFragment target, View source) {
    this.target = target;

    // Each lookup fails, naming the field, if the id is missing or the view is not a TextView. So
    // the layout must hold all six views, including the carrier-billing and PayPal options that
    // the fragment may hide.
    target.genericMessageTitle = Utils.findRequiredViewAsType(source, R.id.generic_message_title, "field 'genericMessageTitle'", TextView.class);
    target.genericMessageText = Utils.findRequiredViewAsType(source, R.id.generic_message_text, "field 'genericMessageText'", TextView.class);
    target.optionGooglePlay = Utils.findRequiredViewAsType(source, R.id.option_google_play, "field 'optionGooglePlay'", TextView.class);
    target.optionMB = Utils.findRequiredViewAsType(source, R.id.option_mb, "field 'optionMB'", TextView.class);
    target.optionCBilling = Utils.findRequiredViewAsType(source, R.id.option_c_billing, "field 'optionCBilling'", TextView.class);
    target.optionPaypal = Utils.findRequiredViewAsType(source, R.id.option_paypal, "field 'optionPaypal'", TextView.class);
  }

  @Override
  public void unbind() {
    PaymentMethodFragment target = this.target;
    // Clearing the target before the fields makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.genericMessageTitle = null;
    target.genericMessageText = null;
    target.optionGooglePlay = null;
    target.optionMB = null;
    target.optionCBilling = null;
    target.optionPaypal = null;
  }
}
