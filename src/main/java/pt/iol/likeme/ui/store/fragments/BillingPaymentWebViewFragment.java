/*
 * Shows the carrier billing web page in a full-screen dialog and lets that page call back into the
 * app through a JavaScript bridge named Android. onCreateView loads the billing URL with the
 * cached user's id and the product from the actionEvent argument. The WebViewClient and the
 * bridge's pageLoad and pageLoaded calls drive show and hide progress events over the injected
 * EventBus. A billing-host call to updateProfile overwrites the cached profile's credits and
 * subscriber flag and sets purchaseCompleted, which onDismiss uses to decide whether to post an
 * ActionEvent. The bus is registered in onStart and unregistered in onStop and onDismiss.
 */
package pt.iol.likeme.ui.store.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.AppApplication;
import pt.iol.likeme.R;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.repository.ConfigCache;
import pt.iol.likeme.repository.UserManager;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.base.support.SettingsUpdateEvent;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.store.purchase.ActionEvent;
import pt.iol.likeme.ui.utils.AnalyticsTracker;

public class BillingPaymentWebViewFragment extends DialogFragment {
    /**
     * Set only by updateProfile after the billing-host check, and read in onDismiss to decide
     * whether an ActionEvent is posted.
     */
    private boolean purchaseCompleted = false;
    /**
     * Lets onPageStarted post the show-progress event for the first page only; later navigations
     * rely on the page calling pageLoad.
     */
    private boolean firstPageLoad = true;

    /**
     * Injected in onCreate only when an activity is attached; onStart, onStop and the WebView
     * callbacks use it with no null check, so it must be set by then.
     */
    @Inject
    public EventBus eventBus;
    @Inject
    public ConfigCache configCache;
    @Inject
    public UserManager userManager;
    /**
     * Overwritten in onCreate by FirebaseAnalytics.getInstance whenever an activity is present.
     */
    @Inject
    public FirebaseAnalytics analytics;

    /**
     * Product key from the arguments: an empty string when the key is missing, and null when there
     * are no arguments. It goes into the page URL and into the ActionEvent posted on dismissal.
     */
    private String actionEvent;
    /**
     * The carrier billing page, from the carrier_billing_url setting.
     */
    private String billingUrl;
    /**
     * Written on the UI thread by the WebViewClient and read by updateProfile on the WebView's
     * bridge thread; volatile makes the latest URL visible there.
     */
    private volatile String currentPageUrl;
    /**
     * Bound to the looper of the thread that runs field initialisation, and holds the delayed
     * hideLoadingRunnable so onPageStarted can cancel it.
     */
    private final Handler handler = new Handler();

    // handler for hiding icon after the webPage is loaded
    private Runnable hideLoadingRunnable;

    @BindView(R.id.web_page)
    WebView webPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity() != null) {
            ((AppApplication) getActivity().getApplication()).appComponent.inject(this);
            analytics = FirebaseAnalytics.getInstance(getActivity());
        }

        // Posts HideProgressDialogEvent through the main looper so subscribers always get it on the main
        // thread.
        hideLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                // getContext is null once the fragment is detached, and the hide event is then
                // dropped.
                Context context = getContext();
                if(context != null) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            eventBus.post(new HideProgressDialogEvent());
                        }
                    });
                }
            }
        };

        // Read from a string resource, not from configCache, so the billing address is fixed in
        // the app's resources.
        billingUrl = getString(R.string.carrier_billing_url);

        if(getArguments() != null) {
            actionEvent = getArguments().getString("actionEvent", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.store_billing_webpage, container, false);
        // webPage stays null until this bind runs.
        ButterKnife.bind(this, v);

        // JavaScript must be on for the page's own scripts and for every call through the Android
        // bridge.
        webPage.getSettings().setJavaScriptEnabled(true);

        User user = userManager.getCachedProfile();
        webPage.loadUrl(billingUrl+"?user="+user.id+"&product="+actionEvent);
        // Exposes WebAppInterface to page scripts as window.Android, so a page calls
        // Android.updateProfile(...) and the other bridge methods.
        webPage.addJavascriptInterface(new WebAppInterface(getContext()), "Android");

        // Clearing and disabling the cache forces every load from the network rather than a stored
        // copy. (The application cache switch is gone from WebSettings since API 33.)
        webPage.clearCache(true);
        webPage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        final WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every navigation, redirects included, replaces the URL that updateProfile checks
                // against the billing host.
                currentPageUrl = url;

                if(firstPageLoad) {
                    // start loading icon when page starts loading
                    eventBus.post(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.GENERIC_AWAIT));
                    firstPageLoad = false;
                }

                // cancel the task to hide icon if page starts loading before it is completed loaded
                handler.removeCallbacks(hideLoadingRunnable);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Example: page A finishes at t=0 and schedules the hide for t=1000 ms. If page B
                // starts at t=400, the pending hide is removed, and B's own finish schedules a new
                // one.
                currentPageUrl = url;
                // hide the loading icon one second after the page finishes loading
                handler.postDelayed(hideLoadingRunnable, 1000);
            }
        };

        webPage.setWebViewClient(webViewClient);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen is logged as another page view.
        AnalyticsTracker.trackPageview(analytics, getActivity(), "Store: Carrier Billing");
    }

    /**
     * Removes the title bar; requestFeature has to run before the dialog receives its content, so
     * it is done here when the dialog is created.
     */
    @NonNull
    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // EventBus rejects a second register of the same subscriber, so the check keeps a repeated
        // onStart from throwing.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        Dialog dialog = getDialog();
        // getDialog is null when the fragment is shown as a plain fragment, and the window setup
        // below is then skipped.
        if (getDialog() == null)
            return;

        if (dialog.getWindow() != null) {
            // Filling both dimensions with a transparent background makes the dialog cover the
            // screen without the default framed backdrop.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Keeps the screen awake while the payment page is open.
        if (getDialog().getWindow()!= null)
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        super.onStop();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onUpdateSettings(SettingsUpdateEvent event) {

    }

    /**
     * Accepts only URLs with the scheme, host and port of billingUrl, ignoring case; a null URL
     * gives false.
     */
    private boolean isBillingPage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri billing = Uri.parse(billingUrl);
        return billing.getScheme().equalsIgnoreCase(uri.getScheme()) && billing.getHost().equalsIgnoreCase(uri.getHost()) && billing.getPort() == uri.getPort();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the dialog without a billing-host updateProfile call posts nothing.
        if (purchaseCompleted) {
            eventBus.post(new ActionEvent(actionEvent));
        }
        eventBus.unregister(this);
    }

    /** Instantiate the interface and set the context */
    final class WebAppInterface {
        Context context;

        WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void openTerms(){
            AppConfig config = configCache.getSettings();

            // The browser opens only when the link is non-empty; otherwise the call does nothing.
            if(config != null && config.termsOfUseLink != null && !config.termsOfUseLink.isEmpty()){
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.termsOfUseLink));
                startActivity(browserIntent);
            }
        }

        @JavascriptInterface
        public void openFeedback(){
            try {
                String subject = "Like Me - Saldo do Telemóvel Suporte";
                // URLEncoder uses form encoding, which turns a space into '+', but mailto needs
                // %20, so "a b" becomes "a+b" and then "a%20b". UTF-8 is always supported, so the
                // catch below is not expected to run.
                String urlString = "mailto:support@helpdesk.example?subject=" + URLEncoder.encode(subject, "UTF-8").replace("+", "%20");

                Uri uri = Uri.parse(urlString);
                // ACTION_SENDTO with a mailto URI narrows the chooser to email apps.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(uri);

                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.OPTIONS_SEND_SUPPORT)));
            }
            catch (UnsupportedEncodingException e) { Log.e("Like Me", e.getMessage(), e); }
        }

        @JavascriptInterface
        public void closePurchase(){
            // Dismissing runs onDismiss, which posts the ActionEvent if updateProfile marked the
            // purchase complete.
            dismiss();
        }

        @JavascriptInterface
        // hide the loading icon after page finishes loading
        public void pageLoaded(){
            // Does the same hide as hideLoadingRunnable, but the page triggers it with no
            // one-second delay, and it does not cancel a pending delayed hide.
            if(context != null) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        eventBus.post(new HideProgressDialogEvent());
                    }
                });
            }
        }

        @JavascriptInterface
        // display loading icon before new page starts loading
        public void pageLoad(){
            // Lets the page show the progress dialog for navigations after the first one, which
            // onPageStarted no longer covers.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    eventBus.post(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.GENERIC_AWAIT));
                }
            });
        }

        @JavascriptInterface
        public void updateProfile(String credits, boolean isSubscriber){
            // Ignores the call unless the last page seen is on the billing host. This stops
            // other pages loaded in this WebView from changing credits.
            if (!isBillingPage(currentPageUrl)) {
                return;
            }
            // Edits the cached profile in place and stores it back; credits is kept exactly as the
            // string the page sends, with no parsing.
            User user = userManager.getCachedProfile();
            user.userCredits = credits;
            user.subscriber = isSubscriber;
            userManager.cacheProfile(user);
            // Set after the cache write, so by the time onDismiss announces the purchase the
            // profile already reflects it.
            purchaseCompleted = true;
        }

        @JavascriptInterface
        public void cancelSubscription(){
            // WebView methods must run on the WebView's thread, so the load is posted to webPage
            // and not run on the bridge thread.
            webPage.post(new Runnable() {
                @Override
                public void run() {
                    User user = userManager.getCachedProfile();
                    String url = billingUrl+"/unsubscribe?user="+user.id;
                    webPage.loadUrl(url);
                }
            });
        }
    }
}
