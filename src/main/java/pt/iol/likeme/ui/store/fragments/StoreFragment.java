/*
 * Turns a tap on a product into a purchase flow that runs over the event bus, and keeps the
 * credits line current. Each tile maps to one product id, and choosePaymentMethod opens the method
 * dialog for it. The three @Subscribe handlers for ProductSelection, PurchaseResult and
 * MessageEvent take the answer and either ask the server for a Multibanco reference or hand the
 * purchase to MainActivity. The same product ids key priceOf, so the price shown on a tile, the
 * amount sent to PayPal and the Google Play purchase all follow from one string. Network calls go
 * into compositeDisposable, and every confirmation event ends in showCredits, which rereads the
 * cached profile.
 */
package pt.iol.likeme.ui.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.community.events.CommunitiesShowMessageNotificationEvent;
import pt.iol.likeme.ui.store.purchase.ActionEvent;
import pt.iol.likeme.ui.store.purchase.MessageEvent;
import pt.iol.likeme.ui.store.purchase.ProductSelection;
import pt.iol.likeme.ui.store.purchase.PurchaseResult;
import pt.iol.likeme.ui.store.purchase.PurchaseStartedEvent;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Store tab: the user's credits, the gold, silver and bronze coin packs and the TV subscription.
 * A tap on a product opens PaymentMethodFragment, and the method chosen there comes back on the
 * bus: Google Play through MainActivity's billing, Multibanco as a payment reference from the
 * server, PayPal through Braintree (MainActivity receives its nonce). Carrier billing is handled by
 * BillingPaymentWebViewFragment. The "showSubscription" argument scrolls to the subscription.
 */
public class StoreFragment extends BaseFragment {
    /**
     * ButterKnife binds these in onCreateView and they stay null until then, which is why
     * showCredits checks storeCreditsText before using it.
     */
    @BindView(R.id.tabHomeText) TextView tabHomeText;
    @BindView(R.id.tabHomeButton) ConstraintLayout tabHomeButton;
    @BindView(R.id.tabFeedText) TextView tabFeedText;
    @BindView(R.id.tabFeedButton) ConstraintLayout tabFeedButton;
    @BindView(R.id.tabCommunitiesText) TextView tabCommunitiesText;
    @BindView(R.id.tabCommunitiesButton) ConstraintLayout tabCommunitiesButton;
    @BindView(R.id.communitiesMessageNotification) ConstraintLayout communitiesMessageNotification;
    @BindView(R.id.tabStoreImage) ImageView tabStoreImage;
    @BindView(R.id.tabStoreText) TextView tabStoreText;
    @BindView(R.id.storeTitle) TextView storeTitle;
    @BindView(R.id.scroll_view) ScrollView scrollView;
    @BindView(R.id.store_credits_text) TextView storeCreditsText;
    @BindView(R.id.store_credits_end) TextView storeCreditsEnd;
    @BindView(R.id.store_credits_gold) RelativeLayout storeCreditsGold;
    @BindView(R.id.credits_gold_credits) TextView creditsGoldCredits;
    @BindView(R.id.credits_gold_discount) TextView creditsGoldDiscount;
    @BindView(R.id.credits_gold_price) TextView creditsGoldPrice;
    @BindView(R.id.store_credits_silver) RelativeLayout storeCreditsSilver;
    @BindView(R.id.credits_silver_credits) TextView creditsSilverCredits;
    @BindView(R.id.credits_silver_discount) TextView creditsSilverDiscount;
    @BindView(R.id.credits_silver_price) TextView creditsSilverPrice;
    @BindView(R.id.store_credits_bronze) RelativeLayout storeCreditsBronze;
    @BindView(R.id.credits_bronze_credits) TextView creditsBronzeCredits;
    @BindView(R.id.credits_bronze_price) TextView creditsBronzePrice;
    @BindView(R.id.store_tv) RelativeLayout storeTv;
    @BindView(R.id.store_tv_title) TextView storeTvTitle;
    @BindView(R.id.store_tv_text) TextView storeTvText;
    @BindView(R.id.store_tv_price) TextView storeTvPrice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store, container, false);
        ButterKnife.bind(this, view);

        // Marks the store tab as the current one: only its label gets the highlight colour, while
        // all four labels share the semibold face.
        tabStoreText.setTextColor(getColorCompat(R.color.c5b34b2));
        tabHomeText.setTypeface(semiboldTypeface);
        tabFeedText.setTypeface(semiboldTypeface);
        tabCommunitiesText.setTypeface(semiboldTypeface);
        tabStoreText.setTypeface(semiboldTypeface);
        // Within this class the communities badge is only ever switched on, here and in
        // onCommunitiesShowMessageNotificationEvent; nothing here hides it again.
        if (isAppNotificationEnabled()) {
            communitiesMessageNotification.setVisibility(View.VISIBLE);
        }

        storeTitle.setTypeface(boldTypeface);
        creditsGoldCredits.setTypeface(boldTypeface);
        creditsSilverCredits.setTypeface(boldTypeface);
        creditsBronzeCredits.setTypeface(boldTypeface);
        storeTvTitle.setTypeface(boldTypeface);

        // Each text is looked up by key in the server's content config, and the bundled string
        // resource of the same name is used when the config has none.
        storeTitle.setText(ContentText.getTextOrDefault(configCache, "STORE", getResources().getString(R.string.STORE)));
        storeCreditsEnd.setText(ContentText.getTextOrDefault(configCache, "STORE_CREDITS_END", getResources().getString(R.string.STORE_CREDITS_END)));
        creditsGoldDiscount.setText(ContentText.getTextOrDefault(configCache, "STORE_GOLD_DISCOUNT", getResources().getString(R.string.STORE_GOLD_DISCOUNT)));
        creditsSilverDiscount.setText(ContentText.getTextOrDefault(configCache, "STORE_SILVER_DISCOUNT", getResources().getString(R.string.STORE_SILVER_DISCOUNT)));
        storeTvTitle.setText(ContentText.getTextOrDefault(configCache, "STORE_TV_TITLE", getResources().getString(R.string.STORE_TV_TITLE)));
        storeTvText.setText(ContentText.getTextOrDefault(configCache, "STORE_TV_TEXT", getResources().getString(R.string.STORE_TV_TEXT)));
        // STORE_PRICE is a template filled with the amount from priceOf, so a configured amount
        // such as "6.99" appears wherever the template places its argument; all four tiles share
        // the template.
        creditsGoldPrice.setText(ContentText.formatTextOrDefault(configCache, "STORE_PRICE", getResources().getString(R.string.STORE_PRICE), priceOf("lkmcoinspacklarge")));
        creditsSilverPrice.setText(ContentText.formatTextOrDefault(configCache, "STORE_PRICE", getResources().getString(R.string.STORE_PRICE), priceOf("lkmcoinspackmedium")));
        creditsBronzePrice.setText(ContentText.formatTextOrDefault(configCache, "STORE_PRICE", getResources().getString(R.string.STORE_PRICE), priceOf("lkmcoinspacksmall")));
        storeTvPrice.setText(ContentText.formatTextOrDefault(configCache, "STORE_PRICE", getResources().getString(R.string.STORE_PRICE), priceOf("lkmtvsubscriptionmonthly")));

        // The number of coins in each pack is a server setting; without settings the packs show no
        // count.
        AppConfig settings = configCache.getSettings();
        if (settings != null) {
            creditsGoldCredits.setText(ContentText.formatTextOrDefault(configCache, "STORE_COINS", getResources().getString(R.string.STORE_COINS), settings.coinsPackGold));
            creditsSilverCredits.setText(ContentText.formatTextOrDefault(configCache, "STORE_COINS", getResources().getString(R.string.STORE_COINS), settings.coinsPackSilver));
            creditsBronzeCredits.setText(ContentText.formatTextOrDefault(configCache, "STORE_COINS", getResources().getString(R.string.STORE_COINS), settings.coinsPackBronze));
        }

        // All taps come back to onClick, where the three tab buttons fall through to the base
        // class.
        tabHomeButton.setOnClickListener(this);
        tabFeedButton.setOnClickListener(this);
        tabCommunitiesButton.setOnClickListener(this);
        storeCreditsGold.setOnClickListener(this);
        storeCreditsSilver.setOnClickListener(this);
        storeCreditsBronze.setOnClickListener(this);
        storeTv.setOnClickListener(this);

        // The flag is read from the arguments every time the view is created, so a recreated view
        // scrolls to the subscription again.
        if (getArguments() != null && getArguments().getBoolean("showSubscription", false)) {
            // Scrolled once the layout has placed the subscription block.
            scrollView.post(() -> scrollView.smoothScrollTo(0, storeTv.getTop()));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counted as a page view each time the fragment resumes, and the credits line is redrawn
        // from the cached profile as it stands at that moment.
        AnalyticsTracker.trackPageview(analytics, getActivity(), "Store");
        showCredits();
    }

    @Override
    public void onClick(View view) {
        // Each tile maps to the product id that priceOf and onProductSelection also switch on; any
        // other view, such as a tab button, goes to BaseFragment.onClick.
        switch (view.getId()) {
            case R.id.store_credits_gold:
                choosePaymentMethod("lkmcoinspacklarge");
                break;
            case R.id.store_credits_silver:
                choosePaymentMethod("lkmcoinspackmedium");
                break;
            case R.id.store_credits_bronze:
                choosePaymentMethod("lkmcoinspacksmall");
                break;
            case R.id.store_tv:
                choosePaymentMethod("lkmtvsubscriptionmonthly");
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Google Play or Multibanco chosen for a coin pack; selected is true for Multibanco.
     */
    @Subscribe
    public void onProductSelection(ProductSelection event) {
        // Multibanco needs only the server, so it runs whatever the host is; Google Play needs
        // MainActivity's billing and does nothing under any other host.
        if (event.selected) {
            requestMultibancoReference(event.productId);
        } else if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            // Requires a cached profile; its id is passed to MainActivity together with the
            // purchase.
            String userId = userManager.getCachedProfile().id;
            // Only the three coin pack ids have a case, so a subscription id does nothing here;
            // the subscription's choice arrives as a PurchaseResult instead.
            switch (event.productId) {
                case "lkmcoinspacklarge":
                    activity.buyCoinPackLarge(userId);
                    break;
                case "lkmcoinspackmedium":
                    activity.buyCoinPackMedium(userId);
                    break;
                case "lkmcoinspacksmall":
                    activity.buyCoinPackSmall(userId);
                    break;
            }
        }
    }

    /**
     * Google Play or Multibanco chosen for the subscription; success is true for Multibanco and
     * message is the product id.
     */
    @Subscribe
    public void onSubscriptionSelection(PurchaseResult event) {
        // The subscription's choice reuses PurchaseResult, so success here means the Multibanco
        // option was picked, not that a purchase completed.
        if (event.success) {
            requestMultibancoReference(event.message);
        } else if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).buySubscription(event.message, userManager.getCachedProfile().id);
        }
    }

    /**
     * PayPal chosen; message is the product id. With the server's client token Braintree starts
     * the PayPal payment, and MainActivity takes over when the nonce arrives.
     */
    @Subscribe
    public void onPayPalSelection(MessageEvent event) {
        // PayPal writes to fields of MainActivity, so under any other host the event is ignored
        // and no progress dialog is shown.
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }
        final MainActivity activity = (MainActivity) getActivity();
        final String productId = event.message;
        eventBus.post(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.GENERIC_AWAIT));
        // The token is fetched on the io scheduler and the answer is handled on the main thread,
        // where the Braintree fragment is created against the activity; failures go to the base
        // class's errorAction.
        Disposable disposable = remoteJsonService.api.getPaypalToken().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    // productId and price are stored on the activity before the payment starts,
                    // because the nonce later reaches MainActivity with no reference back to this
                    // event.
                    activity.productId = productId;
                    activity.price = priceOf(productId);
                    try {
                        // The server's "token" field authorises Braintree; a token it rejects
                        // raises InvalidArgumentException, which goes to the activity's onError.
                        BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(activity, json.get("token").getAsString());
                        // The amount is the one priceOf gives, so the charge matches the price
                        // shown on the tile.
                        PayPal.requestOneTimePayment(braintreeFragment, MainActivity.createPayPalRequest(activity.price));
                    } catch (InvalidArgumentException e) {
                        activity.onError(e);
                    }
                }, errorAction);
        compositeDisposable.add(disposable);
    }

    /**
     * A purchase confirmed (Google Play or PayPal success dialog, or a new subscription).
     */
    @Subscribe
    public void onPurchaseConfirmed(PurchaseStartedEvent event) {
        // Only redraws the credits line from the cached profile; no server call is made.
        showCredits();
    }

    /**
     * A carrier billing purchase completed; the billing page has updated the cached credits.
     */
    @Subscribe
    public void onCarrierBillingCompleted(ActionEvent event) {
        // Same redraw as for a confirmed purchase, reading the cache the billing page updated.
        showCredits();
    }

    @Subscribe
    public void onCommunitiesShowMessageNotificationEvent(CommunitiesShowMessageNotificationEvent event) {
        // Shows the badge while the store tab is on screen, matching the check made in
        // onCreateView.
        communitiesMessageNotification.setVisibility(View.VISIBLE);
    }

    /**
     * Carrier billing is offered for the coin packs only, as BillingPaymentWebViewFragment sells
     * nothing else.
     */
    private void choosePaymentMethod(String productId) {
        // The dialog receives the chosen product id under "actionEvent"; the handlers above read a
        // product id back from the events that follow.
        Bundle arguments = new Bundle();
        arguments.putString("actionEvent", productId);
        arguments.putBoolean("showBilling", !productId.equals("lkmtvsubscriptionmonthly"));
        // PayPal is offered for every product, the subscription included.
        arguments.putBoolean("showPayPal", true);
        DialogFragment paymentMethodFragment = new PaymentMethodFragment();
        paymentMethodFragment.setArguments(arguments);
        // A detached fragment has no activity to show the dialog on, so the tap then does nothing.
        if (getActivity() != null) {
            paymentMethodFragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
        }
    }

    /**
     * Asks the server for a Multibanco payment reference and shows it; the credits arrive once the
     * payment is made.
     */
    private void requestMultibancoReference(String productId) {
        eventBus.post(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.GENERIC_AWAIT));
        // Unlike the PayPal token call, no schedulers are set here, so the callbacks run wherever
        // fetchMb delivers them.
        Disposable disposable = remoteJsonService.fetchMb(productId).subscribe(json -> {
            // The progress dialog posted before the request is closed before the reference dialog
            // opens.
            eventBus.post(new HideProgressDialogEvent());
            Bundle bundle = new Bundle();
            bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "PAYMENT_METHOD_MB", getResources().getString(R.string.PAYMENT_METHOD_MB)));
            // The STORE_MB template gets three arguments in this order: entity, reference and
            // amount, each read as a string from the server's answer.
            bundle.putString("dialogText", ContentText.formatTextOrDefault(configCache, "STORE_MB", getResources().getString(R.string.STORE_MB),
                    json.get("entity").getAsString(), json.get("reference").getAsString(), json.get("amount").getAsString()));
            // A single dismiss button, because the dialog only displays the reference.
            bundle.putString("dialogAction", "dismissAction");
            bundle.putBoolean("dialogHideNegativeButton", true);
            DialogFragment dialog = new GenericDialogFragment();
            dialog.setArguments(bundle);
            if (getActivity() != null) {
                dialog.show(getActivity().getSupportFragmentManager(), "dialogFragment");
            }
        }, throwable -> {
            // On failure the toast uses the bundled REGISTER_GENERIC_ERROR resource directly, not
            // the config text.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_LONG).show();
            }
        });
        compositeDisposable.add(disposable);
    }

    private void showCredits() {
        // onResume and the bus handlers can run while the views are unbound, and then there is
        // nothing to update.
        if (storeCreditsText == null) {
            return;
        }
        User user = userManager.getCachedProfile();
        // A missing profile or credit value shows as "0"; the credits string is passed on
        // unchanged, with no parsing as a number.
        String credits = user != null && user.userCredits != null ? user.userCredits : "0";
        storeCreditsText.setText(ContentText.formatTextOrDefault(configCache, "STORE_CREDITS", getResources().getString(R.string.STORE_CREDITS), credits));
    }

    /**
     * The amount charged for a product, as PayPal takes it ("6.99").
     */
    private String priceOf(String productId) {
        // Any id not listed, the subscription id included, gets the subscription price.
        switch (productId) {
            case "lkmcoinspacklarge":
                return ContentText.getTextOrDefault(configCache, "STORE_PRICE_LARGE", getResources().getString(R.string.STORE_PRICE_LARGE));
            case "lkmcoinspackmedium":
                return ContentText.getTextOrDefault(configCache, "STORE_PRICE_MEDIUM", getResources().getString(R.string.STORE_PRICE_MEDIUM));
            case "lkmcoinspacksmall":
                return ContentText.getTextOrDefault(configCache, "STORE_PRICE_SMALL", getResources().getString(R.string.STORE_PRICE_SMALL));
            default:
                return ContentText.getTextOrDefault(configCache, "STORE_PRICE_SUBSCRIPTION", getResources().getString(R.string.STORE_PRICE_SUBSCRIPTION));
        }
    }
}
