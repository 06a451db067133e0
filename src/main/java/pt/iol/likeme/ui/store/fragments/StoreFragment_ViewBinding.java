/*
 * Connects StoreFragment's view fields to an inflated layout and later releases them. The
 * constructor looks up twenty-eight views in source by resource id and stores each in the
 * same-named field. Each field's declared type (TextView, ConstraintLayout, ImageView, ScrollView
 * or RelativeLayout) must match the view found. The target's fields are filled only by the
 * constructor, so it must run before the fragment reads them. unbind nulls the same twenty-eight
 * fields so the fragment stops holding the views, and it may be called only once.
 */
package pt.iol.likeme.ui.store.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class StoreFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind; its null value is how a repeated
   * unbind is detected.
   */
  private StoreFragment target;

  /**
   * Every lookup is required: a missing id or a view of another class fails with an error that
   * quotes the field description given beside it. Binding therefore stops at the first view the
   * layout lacks.
   */
  public StoreFragment_ViewBinding(StoreFragment target, View source) {
    this.target = target;

    // Tab-bar views, by name prefix: Home, Feed and Communities each get a text label plus a
    // ConstraintLayout button, while Store gets an ImageView plus a text label.
    target.tabHomeText = Utils.findRequiredViewAsType(source, R.id.tabHomeText, "field 'tabHomeText'", TextView.class);
    target.tabHomeButton = Utils.findRequiredViewAsType(source, R.id.tabHomeButton, "field 'tabHomeButton'", ConstraintLayout.class);
    target.tabFeedText = Utils.findRequiredViewAsType(source, R.id.tabFeedText, "field 'tabFeedText'", TextView.class);
    target.tabFeedButton = Utils.findRequiredViewAsType(source, R.id.tabFeedButton, "field 'tabFeedButton'", ConstraintLayout.class);
    target.tabCommunitiesText = Utils.findRequiredViewAsType(source, R.id.tabCommunitiesText, "field 'tabCommunitiesText'", TextView.class);
    target.tabCommunitiesButton = Utils.findRequiredViewAsType(source, R.id.tabCommunitiesButton, "field 'tabCommunitiesButton'", ConstraintLayout.class);
    // Bound as a ConstraintLayout, so the layout view with this id must be that class or a
    // subclass.
    target.communitiesMessageNotification = Utils.findRequiredViewAsType(source, R.id.communitiesMessageNotification, "field 'communitiesMessageNotification'", ConstraintLayout.class);
    target.tabStoreImage = Utils.findRequiredViewAsType(source, R.id.tabStoreImage, "field 'tabStoreImage'", ImageView.class);
    target.tabStoreText = Utils.findRequiredViewAsType(source, R.id.tabStoreText, "field 'tabStoreText'", TextView.class);
    target.storeTitle = Utils.findRequiredViewAsType(source, R.id.storeTitle, "field 'storeTitle'", TextView.class);
    // Typed as a ScrollView, so the field can call scroll methods without a cast.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.storeCreditsText = Utils.findRequiredViewAsType(source, R.id.store_credits_text, "field 'storeCreditsText'", TextView.class);
    target.storeCreditsEnd = Utils.findRequiredViewAsType(source, R.id.store_credits_end, "field 'storeCreditsEnd'", TextView.class);
    // Gold and silver each bind a RelativeLayout container plus credits, discount and price
    // TextViews, so each tier binds four views.
    target.storeCreditsGold = Utils.findRequiredViewAsType(source, R.id.store_credits_gold, "field 'storeCreditsGold'", RelativeLayout.class);
    target.creditsGoldCredits = Utils.findRequiredViewAsType(source, R.id.credits_gold_credits, "field 'creditsGoldCredits'", TextView.class);
    target.creditsGoldDiscount = Utils.findRequiredViewAsType(source, R.id.credits_gold_discount, "field 'creditsGoldDiscount'", TextView.class);
    target.creditsGoldPrice = Utils.findRequiredViewAsType(source, R.id.credits_gold_price, "field 'creditsGoldPrice'", TextView.class);
    target.storeCreditsSilver = Utils.findRequiredViewAsType(source, R.id.store_credits_silver, "field 'storeCreditsSilver'", RelativeLayout.class);
    target.creditsSilverCredits = Utils.findRequiredViewAsType(source, R.id.credits_silver_credits, "field 'creditsSilverCredits'", TextView.class);
    target.creditsSilverDiscount = Utils.findRequiredViewAsType(source, R.id.credits_silver_discount, "field 'creditsSilverDiscount'", TextView.class);
    target.creditsSilverPrice = Utils.findRequiredViewAsType(source, R.id.credits_silver_price, "field 'creditsSilverPrice'", TextView.class);
    // Bronze binds only a container, credits and price; the layout needs no
    // credits_bronze_discount view for binding to succeed.
    target.storeCreditsBronze = Utils.findRequiredViewAsType(source, R.id.store_credits_bronze, "field 'storeCreditsBronze'", RelativeLayout.class);
    target.creditsBronzeCredits = Utils.findRequiredViewAsType(source, R.id.credits_bronze_credits, "field 'creditsBronzeCredits'", TextView.class);
    target.creditsBronzePrice = Utils.findRequiredViewAsType(source, R.id.credits_bronze_price, "field 'creditsBronzePrice'", TextView.class);
    // The store_tv group binds a RelativeLayout container with title, text and price TextViews.
    target.storeTv = Utils.findRequiredViewAsType(source, R.id.store_tv, "field 'storeTv'", RelativeLayout.class);
    target.storeTvTitle = Utils.findRequiredViewAsType(source, R.id.store_tv_title, "field 'storeTvTitle'", TextView.class);
    target.storeTvText = Utils.findRequiredViewAsType(source, R.id.store_tv_text, "field 'storeTvText'", TextView.class);
    target.storeTvPrice = Utils.findRequiredViewAsType(source, R.id.store_tv_price, "field 'storeTvPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    StoreFragment target = this.target;
    // A second call throws instead of nulling fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared in the same order they were bound, so each field set in the constructor
    // has a matching line here.
    target.tabHomeText = null;
    target.tabHomeButton = null;
    target.tabFeedText = null;
    target.tabFeedButton = null;
    target.tabCommunitiesText = null;
    target.tabCommunitiesButton = null;
    target.communitiesMessageNotification = null;
    target.tabStoreImage = null;
    target.tabStoreText = null;
    target.storeTitle = null;
    target.scrollView = null;
    target.storeCreditsText = null;
    target.storeCreditsEnd = null;
    target.storeCreditsGold = null;
    target.creditsGoldCredits = null;
    target.creditsGoldDiscount = null;
    target.creditsGoldPrice = null;
    target.storeCreditsSilver = null;
    target.creditsSilverCredits = null;
    target.creditsSilverDiscount = null;
    target.creditsSilverPrice = null;
    target.storeCreditsBronze = null;
    target.creditsBronzeCredits = null;
    target.creditsBronzePrice = null;
    target.storeTv = null;
    target.storeTvTitle = null;
    target.storeTvText = null;
    target.storeTvPrice = null;
  }
}
