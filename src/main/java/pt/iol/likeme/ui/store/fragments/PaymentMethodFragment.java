/*
 * Shows a dialog that asks the user how to pay for the product named by the "actionEvent"
 * argument, and turns the choice into an event on the shared EventBus. onCreate injects
 * dependencies and reads the arguments. onCreateView fills the labels from configCache, falling
 * back to string resources, and wires one click handler per visible option. Each handler logs an
 * analytics event, then posts a matching event or opens a further dialog, and dismisses. The
 * fragment is registered on the bus from onStart until onDismiss, and onPause dismisses, so
 * leaving the screen closes the dialog.
 */
package pt.iol.likeme.ui.store.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.AppApplication;
import pt.iol.likeme.R;
import pt.iol.likeme.repository.ConfigCache;
import pt.iol.likeme.ui.base.support.SettingsUpdateEvent;
import pt.iol.likeme.ui.store.purchase.MessageEvent;
import pt.iol.likeme.ui.store.purchase.ProductSelection;
import pt.iol.likeme.ui.store.purchase.PurchaseResult;
import pt.iol.likeme.ui.store.purchase.StoreOpenedEvent;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

public class PaymentMethodFragment extends DialogFragment {

    /**
     * Set by the appComponent.inject call in onCreate, as is eventBus; both stay null if no
     * activity was attached at that point.
     */
    public ConfigCache configCache;
    /**
     * Product code that picks the event to post; the "" default matches no switch case, so the MB
     * and Google Play buttons then post nothing and only dismiss.
     */
    private String actionEvent = "";

    @BindView(R.id.generic_message_title)
    TextView genericMessageTitle;

    @BindView(R.id.generic_message_text)
    TextView genericMessageText;

    @BindView(R.id.option_google_play)
    TextView optionGooglePlay;

    @BindView(R.id.option_mb)
    TextView optionMB;

    @BindView(R.id.option_c_billing)
    TextView optionCBilling;

    @BindView(R.id.option_paypal)
    TextView optionPaypal;

    /**
     * Loaded once in onCreate and applied to the title and option labels; genericMessageText keeps
     * the layout's font.
     */
    private Typeface typeface;
    /**
     * Carrier billing appears only when the caller sets "showBilling" to true.
     */
    private boolean showBilling;
    private boolean showPayPal;
    public EventBus eventBus;
    public FirebaseAnalytics analytics;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            ((AppApplication) getActivity().getApplication()).appComponent.inject(this);
            // Needs the activity's assets, which is why it sits inside the activity check.
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwbold.ttf");
            analytics = FirebaseAnalytics.getInstance(getActivity());
        }

        // Missing keys fall back to "", false and true, so PayPal shows unless turned off. With no
        // arguments bundle at all, actionEvent keeps "" and both flags keep false, so PayPal is
        // hidden too.
        if (getArguments()!=null){
            actionEvent = getArguments().getString("actionEvent","");
            showBilling = getArguments().getBoolean("showBilling",false);
            showPayPal = getArguments().getBoolean("showPayPal",true);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.store_payment_method, container, false);
        // Must run before any bound field is touched; until then the TextView fields are null.
        ButterKnife.bind(this, view);

        genericMessageTitle.setTypeface(typeface);
        optionGooglePlay.setTypeface(typeface);
        optionMB.setTypeface(typeface);
        optionPaypal.setTypeface(typeface);
        optionCBilling.setTypeface(typeface);

        // Each label looks up a key in configCache and passes the bundled string resource as the
        // fallback; the carrier-billing label is set later, only when that option is shown.
        genericMessageTitle.setText(ContentText.getTextOrDefault(configCache, "PAYMENT_METHOD", getResources().getString(R.string.PAYMENT_METHOD)));
        optionGooglePlay.setText(ContentText.getTextOrDefault(configCache, "PAYMENT_METHOD_GP", getResources().getString(R.string.PAYMENT_METHOD_GP)));
        optionMB.setText(ContentText.getTextOrDefault(configCache, "PAYMENT_METHOD_MB", getResources().getString(R.string.PAYMENT_METHOD_MB)));
        optionPaypal.setText(ContentText.getTextOrDefault(configCache, "PAYMENT_METHOD_PAYPAL", getResources().getString(R.string.PAYMENT_METHOD_PAYPAL)));
        genericMessageText.setText(ContentText.getTextOrDefault(configCache, "PAYMENT_METHOD_DESC", getResources().getString(R.string.PAYMENT_METHOD_DESC)));

        // MB posts with true and Google Play posts with false, so subscribers can tell the two
        // methods apart. The subscription goes out as a PurchaseResult and the three coin packs as
        // a ProductSelection.
        optionMB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent(analytics, "Store", "selectMethodMB");
                switch (actionEvent) {
                    case "lkmtvsubscriptionmonthly":
                        eventBus.post(new PurchaseResult(true, actionEvent));
                        break;

                    case "lkmcoinspacklarge":
                    case "lkmcoinspackmedium":
                    case "lkmcoinspacksmall":
                        eventBus.post(new ProductSelection(true, actionEvent));
                        break;
                }
                dismiss();
            }
        });

        optionGooglePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent(analytics, "Store", "selectMethodGooglePlay");

                switch (actionEvent) {
                    case "lkmtvsubscriptionmonthly":
                        // StoreOpenedEvent is posted before PurchaseResult, so subscribers see the
                        // store-opened signal first.
                        eventBus.post(new StoreOpenedEvent());
                        eventBus.post(new PurchaseResult(false, actionEvent));
                        break;

                    case "lkmcoinspacklarge":
                    case "lkmcoinspackmedium":
                    case "lkmcoinspacksmall":
                        eventBus.post(new ProductSelection(false, actionEvent));
                        break;
                }
                dismiss();
            }
        });

        // PayPal posts a MessageEvent for any actionEvent, including "". When the option is off,
        // GONE removes it from the layout instead of leaving a blank gap.
        if (showPayPal) {
            optionPaypal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(analytics, "Store", "selectMethodPayPal");
                    eventBus.post(new MessageEvent(actionEvent));
                    dismiss();
                }
            });
        } else {
            optionPaypal.setVisibility(View.GONE);
        }

        if (showBilling) {
            optionCBilling.setText(ContentText.getTextOrDefault(configCache, "PAYMENT_METHOD_CB", getResources().getString(R.string.PAYMENT_METHOD_CB)));
            // The option is made visible and labelled only here; without showBilling it keeps
            // whatever visibility the layout gives it.
            optionCBilling.setVisibility(View.VISIBLE);
            optionCBilling.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(analytics, "Store", "selectMethodCarrierBilling");

                    Bundle bundle = new Bundle();

                    // Carrier billing is only offered for the coin packs
                    switch (actionEvent) {
                        case "lkmcoinspacklarge":
                        case "lkmcoinspackmedium":
                        case "lkmcoinspacksmall":
                            bundle.putString("actionEvent", actionEvent);
                            // The product code is passed on through the arguments bundle, under
                            // the same "actionEvent" key this fragment reads.
                            DialogFragment fragment  = new BillingPaymentWebViewFragment();
                            fragment.setArguments(bundle);

                            // If the activity is gone, no billing dialog appears, but this dialog
                            // is still dismissed below.
                            if (getActivity()!= null && getActivity().getSupportFragmentManager() != null) {
                                fragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                            }
                            break;

                        default:
                            break;
                    }

                    // The billing dialog is a separate fragment, so dismissing this one leaves it
                    // showing.
                    dismiss();

                }
            });
        }

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects registering the same subscriber twice. This relies on onDismiss
        // unregistering before onStart can run again, and dismissing in onPause keeps the two
        // paired.
        eventBus.register(this);

        // getDialog() is null when the fragment is not shown as a dialog, so the window flag is
        // skipped.
        if (getDialog() == null)
            return;

        // Keeps the screen awake while the payment choice is open.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        eventBus.unregister(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Called before super builds the dialog, so the dialog is created with R.style.dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Pausing always closes the dialog, which in turn unregisters it from the bus through
        // onDismiss.
        dismiss();
        super.onPause();
    }

    @Subscribe
    public void onUpdateSettings(SettingsUpdateEvent updateSettings) {

    }




}
