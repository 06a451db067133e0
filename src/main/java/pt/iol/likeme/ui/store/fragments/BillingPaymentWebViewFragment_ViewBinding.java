/*
 * Binds the fragment's webPage field to the WebView with id web_page, and the lookup fails if that
 * view is missing; unbind clears the field and drops the fragment reference.
 */
package pt.iol.likeme.ui.store.fragments;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class BillingPaymentWebViewFragment_ViewBinding implements Unbinder {
  private BillingPaymentWebViewFragment target;

  public BillingPaymentWebViewFragment_ViewBinding(BillingPaymentWebViewFragment target, View source) {
    this.target = target;

    target.webPage = Utils.findRequiredViewAsType(source, R.id.web_page, "field 'webPage'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BillingPaymentWebViewFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webPage = null;
  }
}
