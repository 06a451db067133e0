/*
 * Hosts the signed-in part of the app: it puts HomeFragment in the content frame, registers the
 * push token, runs the rating prompt and sets up Google Play billing, and reacts to events from
 * the app-wide bus (auth failures, network errors, settings updates, sounds and progress dialogs).
 * A Play purchase starts in a buy method, and its listener sends the signed purchase to
 * remoteJsonService.fetchAndroid. The listener then writes the returned user_credits into the
 * cached User, shows a success dialog and, for coin packs, consumes the purchase. A PayPal
 * purchase first stores the Braintree nonce in onPaymentMethodNonceCreated, and StoreClosedEvent
 * then sends productId and that nonce to buyInventory, so price and productId must be set before
 * that flow starts. The static instance, billingProcessor and disposables are shared with the
 * async callbacks, and onDestroy resets them so late callbacks find no screen and no helper.
 */
package pt.iol.likeme.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import hotchemi.android.rate.AppRate;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.AppApplication;
import pt.iol.likeme.R;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.config.ConfigEntry;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.push.RegistrationIntentService;
import pt.iol.likeme.ui.auth.session.AuthGenericAccessDeniedEvent;
import pt.iol.likeme.ui.auth.session.AuthGenericAccessLockedEvent;
import pt.iol.likeme.ui.auth.session.AuthTermsEvent;
import pt.iol.likeme.ui.auth.session.InvalidTokenEvent;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.AppUpdateRequiredEvent;
import pt.iol.likeme.ui.base.support.FragmentChangeEvent;
import pt.iol.likeme.ui.base.support.HandlePushNotificationEvent;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.base.support.PlaySoundEvent;
import pt.iol.likeme.ui.base.support.RetrofitIOExceptionEvent;
import pt.iol.likeme.ui.base.support.SettingsUpdateEvent;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.base.support.UpdateFragmentSettingsEvent;
import pt.iol.likeme.ui.community.events.CommunitiesShowMessageNotificationEvent;
import pt.iol.likeme.ui.community.events.KeyValuePair;
import pt.iol.likeme.ui.home.fragments.HomeFragment;
import pt.iol.likeme.ui.profile.events.LogoutEvent;
import pt.iol.likeme.ui.store.purchase.PurchaseStartedEvent;
import pt.iol.likeme.ui.store.purchase.StoreClosedEvent;
import pt.iol.likeme.ui.utils.AppVersion;
import pt.iol.likeme.ui.utils.ContentText;
import pt.iol.likeme.ui.utils.billing.BillingHelper;
import pt.iol.likeme.ui.utils.billing.BillingResult;
import pt.iol.likeme.ui.utils.billing.Inventory;
import pt.iol.likeme.ui.utils.billing.Purchase;

/**
 * Also the Braintree listener for PayPal: cancel, error and nonce callbacks all hide the progress
 * dialog first, so a dialog opened before the PayPal flow never stays on screen.
 */
public class MainActivity extends BaseActivity implements BraintreeCancelListener, BraintreeErrorListener, PaymentMethodNonceCreatedListener {
    /**
     * Set in onCreate and cleared in onDestroy. Static callers get null while no MainActivity is
     * alive.
     */
    private static MainActivity instance;

    /**
     * Public so the store can set it. It is formatted into the PAY button text of the PayPal
     * confirmation dialog, so it has to be set before Braintree delivers a nonce.
     */
    public String price;

    /**
     * Set only by onPaymentMethodNonceCreated and read by onBuyPaypalEvent. It stays null until
     * Braintree has produced a nonce.
     */
    private String paymentNonce;
    /**
     * Public so the store can set it before a PayPal payment. onBuyPaypalEvent sends it to the
     * server and compares it with the four product ids to pick the success text.
     */
    public String productId;
    /**
     * pushType and pushData hold the type and data of the last push shown by showPushNotification.
     * Both are never null: missing JSON fields become "".
     */
    private String pushData;
    private String pushType;
    /**
     * Maps a sound type to the id SoundPool.load returned. It is a Hashtable, so a null type
     * throws on lookup, which onPlaySoundEvent catches.
     */
    private final Map<String, Integer> soundIds;
    /**
     * Created in onCreate and set to null in onDestroy. The billing listeners check for null, so
     * results that arrive after the screen is gone are ignored.
     */
    BillingHelper billingProcessor;

    private static boolean isResumed;

    /**
     * Every network subscription this screen starts is added here, so onDestroy can end all of
     * them with one clear.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    private BroadcastReceiver registrationReceiver;
    /**
     * True while registrationReceiver is registered with LocalBroadcastManager. Registering the
     * same receiver twice would deliver each broadcast twice, so onCreate and onResume register
     * only when this is false, and onPause resets it.
     */
    private boolean receiverRegistered;


    /**
     * pushType and pushData start as empty strings so readers never see null before the first
     * push.
     */
    public MainActivity() {
        super();
        soundIds = new Hashtable<>();
        pushType = "";
        pushData = "";
    }

    /**
     * Called once setup has succeeded, with what the user already owns among the four queried
     * SKUs. Each coin pack still owned (bought but not yet consumed) is sent to the server again,
     * its credit total is cached and it is consumed. The monthly subscription is sent only while
     * the cached user is not a subscriber. The requests run on their own. Example: with large and
     * small both owned, two requests run, each one overwrites userCredits with the server total,
     * and the response that arrives last wins.
     */
    private BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener()
    {
        @Override
        public final void onInventoryReceived(BillingResult result, Inventory inv) {
            // HideProgressDialogEvent is the event onHideProgressDialog subscribes to, so this dismisses
            // any progress dialog before the inventory is handled.
            eventBus.post(new HideProgressDialogEvent());

            // The inventory query is async, so the screen may have been destroyed by the time the
            // result arrives.
            if (billingProcessor == null) return;

            // On a failed query nothing is retried and no message is shown. The next onCreate
            // queries again.
            if (!result.isFailure()) {

                // Only the large pack's own Purchase is used, so its signed JSON and signature go
                // to the server as one pair.
                if (inv.hasPurchase("lkmcoinspacklarge")) {

                    Purchase purchase = inv.getPurchase("lkmcoinspacklarge");
                    String signedData = purchase.signedData;
                    String signature = purchase.signature;

                    // The server gets the Play signed data and signature and answers with a JSON
                    // object that has a "user_credits" field.
                    Disposable disposable = remoteJsonService.fetchAndroid(signedData, signature)
                            .subscribe(new Consumer() {
                                           @Override
                                           public final void accept(Object obj) throws Exception {

                                               JsonObject jsonObject = (JsonObject) obj;
                                               // If "user_credits" is missing, get returns null and
                                               // getAsString throws. RxJava then passes that
                                               // exception to the error consumer, so the user sees
                                               // the generic toast and the purchase is not
                                               // consumed.
                                               String userCredits = jsonObject.get("user_credits").getAsString();

                                               User user = userManager.getCachedProfile();
                                               user.userCredits = userCredits;
                                               userManager.cacheProfile(user);

                                               // Consumption comes only after the server has
                                               // answered. When the request fails, the purchase
                                               // stays owned and the next inventory query in
                                               // onCreate sends it again.
                                               billingProcessor.consume(purchase, purchaseListener);
                                           }
                                       },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public final void accept(@NonNull Throwable throwable) throws Exception {
                                            eventBus.post(new HideProgressDialogEvent());
                                            Toast.makeText(MainActivity.this, R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_LONG).show();
                                        }
                                    }
                            );
                    disposables.add(disposable);

                }

                // Same steps as the large pack, for the medium pack. Several packs can be handled
                // in one pass.
                if (inv.hasPurchase("lkmcoinspackmedium")) {

                    Purchase purchase = inv.getPurchase("lkmcoinspackmedium");
                    String signedData = purchase.signedData;
                    String signature = purchase.signature;

                    Disposable disposable = remoteJsonService.fetchAndroid(signedData, signature)
                            .subscribe(new Consumer() {
                                           @Override
                                           public final void accept(Object obj) throws Exception {

                                               JsonObject jsonObject = (JsonObject) obj;
                                               String userCredits = jsonObject.get("user_credits").getAsString();

                                               User user = userManager.getCachedProfile();
                                               user.userCredits = userCredits;
                                               userManager.cacheProfile(user);

                                               billingProcessor.consume(purchase, purchaseListener);
                                           }
                                       },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public final void accept(@NonNull Throwable throwable) throws Exception {
                                            eventBus.post(new HideProgressDialogEvent());
                                            Toast.makeText(MainActivity.this, R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_LONG).show();
                                        }
                                    }
                            );
                    disposables.add(disposable);

                }

                // Same steps again, for the small pack.
                if (inv.hasPurchase("lkmcoinspacksmall")) {

                    Purchase purchase = inv.getPurchase("lkmcoinspacksmall");
                    String signedData = purchase.signedData;
                    String signature = purchase.signature;

                    Disposable disposable = remoteJsonService.fetchAndroid(signedData, signature)
                            .subscribe(new Consumer() {
                                           @Override
                                           public final void accept(Object obj) throws Exception {

                                               JsonObject jsonObject = (JsonObject) obj;
                                               String userCredits = jsonObject.get("user_credits").getAsString();

                                               User user = userManager.getCachedProfile();
                                               user.userCredits = userCredits;
                                               userManager.cacheProfile(user);

                                               billingProcessor.consume(purchase, purchaseListener);
                                           }
                                       },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public final void accept(@NonNull Throwable throwable) throws Exception {
                                            eventBus.post(new HideProgressDialogEvent());
                                            Toast.makeText(MainActivity.this, R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_LONG).show();
                                        }
                                    }
                            );
                    disposables.add(disposable);

                }

                // A null cached profile skips the subscription entirely. Subscribers are skipped
                // because the server already knows about them.
                User user = userManager.getCachedProfile();
                if (user != null && !user.subscriber) {
                    Purchase purchase = inv.getPurchase("lkmtvsubscriptionmonthly");
                    // getPurchase gives null when the subscription is not owned, so the null check
                    // is what stops the request in that case.
                    if (purchase != null) {
                        String signedData = purchase.signedData;
                        String signature = purchase.signature;

                        Disposable disposable = remoteJsonService.fetchAndroid(signedData, signature)
                                .subscribe(new Consumer() {
                                               @Override
                                               public final void accept(Object obj) throws Exception {

                                                   JsonObject jsonObject = (JsonObject) obj;
                                                   String userCredits = jsonObject.get("user_credits").getAsString();

                                                   User user = userManager.getCachedProfile();
                                                   user.userCredits = userCredits;
                                                   userManager.cacheProfile(user);

                                                   // Unlike subscriptionPurchaseListener, this path
                                                   // also passes the subscription to consume.
                                                   billingProcessor.consume(purchase, purchaseListener);
                                               }
                                           },
                                        new Consumer<Throwable>() {
                                            @Override
                                            public final void accept(@NonNull Throwable throwable) throws Exception {
                                                eventBus.post(new HideProgressDialogEvent());
                                                Toast.makeText(MainActivity.this, R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                );
                        disposables.add(disposable);
                    }

                }
            }
        }
    };

    /**
     * Called when the helper finishes consuming. The progress dialog is closed on success and on
     * failure alike. Only a success is logged, and nothing tells the user.
     */
    BillingHelper.ConsumeFinishedListener purchaseListener = new BillingHelper.ConsumeFinishedListener()
    {
        @Override
        public final void onConsumeFinished(BillingResult result) {
            eventBus.post(new HideProgressDialogEvent());
            if (result.isSuccess()){
                Log.e("Like Me","result = " + result.message);
            }
        }
    };

    /**
     * Receives the result of a purchase launched by buyCoinPackLarge, Medium or Small. On success
     * the purchase is sent to the server, the credits are cached, a success dialog is shown and
     * the pack is consumed so it can be bought again.
     */
    private BillingHelper.PurchaseFinishedListener coinPurchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public final void onPurchaseFinished(BillingResult result, Purchase purchase) {

            if (billingProcessor == null) return;

            if (result.isFailure()) {
                // new Handler() uses the Looper of the calling thread. The dialog is closed 500 ms
                // later rather than at once.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        eventBus.post(new HideProgressDialogEvent());
                    }
                }, 500);
            } else {

                // The handlers are called directly instead of posting through the bus, so the old
                // dialog is gone and the wait dialog is showing before the request starts.
                onHideProgressDialog(new HideProgressDialogEvent());
                onShowProgressDialog(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.GENERIC_AWAIT));

                String signedData = purchase.signedData;
                String signature = purchase.signature;

                Disposable disposable = remoteJsonService.fetchAndroid(signedData, signature)
                        .subscribe(new Consumer() {
                                       @Override
                                       public final void accept(Object obj) throws Exception {

                                           JsonObject jsonObject = (JsonObject) obj;
                                           String userCredits = jsonObject.get("user_credits").getAsString();

                                           User user = userManager.getCachedProfile();
                                           user.userCredits = userCredits;
                                           userManager.cacheProfile(user);

                                           Bundle bundle = new Bundle();
                                           // Store texts come from configCache by key, with the
                                           // string resource used when the key has no value.
                                           bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "STORE", getResources().getString(R.string.STORE)));
                                           bundle.putString("dialogText", ContentText.getTextOrDefault(configCache, "STORE_SUCCESS_COINS_ANDROID", getResources().getString(R.string.STORE_SUCCESS_COINS_ANDROID)));
                                           bundle.putBoolean("dialogHideNegativeButton", true);
                                           // GenericDialogFragment is handed this action name to
                                           // run when the positive button is pressed. The negative
                                           // button is hidden.
                                           bundle.putString("dialogAction", "storeMainConfirm");

                                           DialogFragment fragment = new GenericDialogFragment();
                                           fragment.setArguments(bundle);
                                           fragment.show(getSupportFragmentManager(), "dialogFragment");

                                           eventBus.post(new HideProgressDialogEvent());

                                           // Consumed last, so the coins are credited on the
                                           // server before Play lets the user buy the same pack
                                           // again.
                                           billingProcessor.consume(purchase, purchaseListener);
                                       }
                                   },
                                new Consumer<Throwable>() {
                                    @Override
                                    public final void accept(@NonNull Throwable throwable) throws Exception {
                                        eventBus.post(new HideProgressDialogEvent());
                                        Toast.makeText(MainActivity.this, R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_LONG).show();
                                    }
                                }
                        );
                disposables.add(disposable);
            }
        }
    };

    /**
     * Receives the result of buySubscription. Unlike the coin flow, it also caches the server's
     * "subscriber" flag and posts PurchaseStartedEvent, and it does not consume the purchase.
     */
    private BillingHelper.PurchaseFinishedListener subscriptionPurchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public final void onPurchaseFinished(BillingResult result, Purchase purchase) {

            if (billingProcessor == null) return;

            if (result.isFailure()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        eventBus.post(new HideProgressDialogEvent());
                    }
                }, 500);
            } else {

                onHideProgressDialog(new HideProgressDialogEvent());
                onShowProgressDialog(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.GENERIC_AWAIT));

                String signedData = purchase.signedData;
                String signature = purchase.signature;

                Disposable disposable = remoteJsonService.fetchAndroid(signedData, signature).subscribe(new Consumer() {
                    @Override
                    public final void accept(Object obj) throws Exception {

                        final JsonObject jsonObject = (JsonObject) obj;
                        String userCredits = jsonObject.get("user_credits").getAsString();
                        // The response must carry both "user_credits" and "subscriber". If either
                        // is missing, the throw sends control to the error consumer before
                        // anything is cached.
                        boolean subscriber = jsonObject.get("subscriber").getAsBoolean();

                        User user = userManager.getCachedProfile();
                        user.userCredits = userCredits;
                        user.subscriber = subscriber;
                        userManager.cacheProfile(user);

                        Bundle bundle = new Bundle();
                        bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "STORE", getResources().getString(R.string.STORE)));
                        bundle.putString("dialogText", ContentText.getTextOrDefault(configCache, "STORE_SUCCESS_SUBSCRIPTION", getResources().getString(R.string.STORE_SUCCESS_SUBSCRIPTION)));
                        bundle.putBoolean("dialogHideNegativeButton", true);
                        bundle.putString("dialogAction", "storeMainConfirm");

                        DialogFragment fragment = new GenericDialogFragment();
                        fragment.setArguments(bundle);
                        fragment.show(getSupportFragmentManager(), "dialogFragment");

                        eventBus.post(new HideProgressDialogEvent());
                        // Posted only after the server has confirmed the subscription and the
                        // profile has been cached, so subscribers read the updated user.
                        eventBus.post(new PurchaseStartedEvent());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(@NonNull Throwable throwable) throws Exception {
                        eventBus.post(new HideProgressDialogEvent());
                        Toast.makeText(MainActivity.this, R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_LONG).show();
                    }
                });
                disposables.add(disposable);
            }
        }
    };

    /**
     * Order matters: super.onCreate first, then injection, because soundPool, configCache,
     * userManager and the other injected fields are used by every step after it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((AppApplication) getApplication()).appComponent.inject(this);

        // Set before any async work starts, so push and community helpers can reach this screen
        // from here on.
        instance = this;

        // The sounds onPlaySoundEvent plays, by type.
        soundIds.put("send_message_sound", soundPool.load(this, R.raw.send_message_sound, 1));

        setContentView(R.layout.activity_main);
        // A saved state means the fragment manager is restoring HomeFragment itself, and replacing
        // it again would throw the restored one away.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.loggedContentFrame, new HomeFragment()).commit();
        }
        configCache.loadSettings();

        // Reacts to the "registrationComplete" local broadcast. The stored registrationId is
        // handed to pushTokenManager only when the preference hasTokenToServer is true, and an
        // empty string is used when no id is stored.
        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPref.getBoolean("hasTokenToServer", false);
                if (sentToken) {
                    String regId = sharedPref.getString("registrationId", "");
                    pushTokenManager.register(regId);
                }
            }
        };

        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));
            receiverRegistered = true;
        }

        // When Play services are missing or out of date and the user can fix it, the platform
        // dialog is shown with request code 9000. Either way push registration is skipped.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int googlePlayServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(this);

        boolean googlePlayServicesAvailable = true;
        if (googlePlayServicesStatus != ConnectionResult.SUCCESS) {
            googlePlayServicesAvailable = false;
            if (googleApiAvailability.isUserResolvableError(googlePlayServicesStatus)) {
                googleApiAvailability.getErrorDialog(this, googlePlayServicesStatus, 9000).show();
            }
        }

        if (googlePlayServicesAvailable) {
            try {
                // startService throws IllegalStateException when the platform refuses to start a
                // service from the background. The exception is logged and registration is skipped
                // for this launch.
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            } catch (IllegalStateException e) {
                Log.e("Like Me", "MainActivity IllegalStateException", e);
            }
        }

        // Rating prompt: set its conditions, record the install date once and count launches
        AppRate.with(this)
                .setInstallDays(3)
                .setLaunchTimes(10)
                .setRemindInterval(3)
                .setShowLaterButton(true)
                .setCancelable(true)
                .monitor();
        // The prompt appears once the install is at least 3 days old and the app has been launched
        // at least 10 times. After "later" it asks again after 3 days.
        AppRate.showRateDialogIfMeetsConditions(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String notificationType = extras.getString("type");
            String data = extras.getString("data");
            checkNotEmpty(notificationType);
        }

        // Each signed-in user subscribes to a topic named after their id. Example: id 42 gives the
        // topic "user-42".
        User user = userManager.getCachedProfile();
        if (user != null) {
            FirebaseMessaging.getInstance().subscribeToTopic("user-"+user.id);
        }

        // In-app billing setup
        final String base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAu1dL8iHpqRDKY/muEceyljsChmjbaoe35ozLt2JU17c7nDk6iInrHRFQt6p7gupJz5eNW+rzdlP3Ori+bkTgPbKw50dnLbkre5VIDVcaqyRE/9w8Q013Tk4yrHe7TZIPMEpiRDf4xPo1RJ4SHVbOL6VD1QTdU8MqcBjo5BnnhLgYPwwLv14PeptTlVbDHunf0+gpi9BTftxpQ28KDp8G2Qzh97AvayS7xrV4on2a5vRJDdxUmIXBxxUqaB0QGjRrJRzVNoCF3lHZ63VJxFodYDFgyGUdvTOlaMwcLVPFSweQkyXCgAazf2lVDLdDkju7+rHruj9wnPyhkgLnx8Bw4wIDAQAB";
        // The helper gets the base64 public key from the line above. init and then startSetup must
        // both run before any query or purchase.
        billingProcessor = new BillingHelper(this, base64PublicKey);
        billingProcessor.init();
        billingProcessor.startSetup(new BillingHelper.BillingInitListener() {
            @Override
            public final void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                // Setup is async, so the screen may already be destroyed when it finishes.
                if (MainActivity.this.billingProcessor == null) return;

                // The same four SKUs that the buy methods and inventoryListener use. A product
                // added elsewhere has to be added here too, or unconsumed purchases of it are
                // never handled.
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add("lkmcoinspacklarge");
                skuList.add("lkmcoinspackmedium");
                skuList.add("lkmcoinspacksmall");
                skuList.add("lkmtvsubscriptionmonthly");

                billingProcessor.queryInventory(skuList, inventoryListener);
            }
        });
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // The hardware volume keys now change the music stream, the same stream onPlaySoundEvent
        // reads to set the playback volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause unregisters the receiver, so it is registered again on every return.
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));
            receiverRegistered = true;
        }

        // The profile is fetched again on every return to the screen, so credits and unread flags
        // stay current after other screens or pushes.
        Disposable disposable = userManager.fetchProfile()
                .compose(bindToLifecycle())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(@NonNull User user) throws Exception {
                        // Only a non-null user replaces the cache. A failed fetch just logs the
                        // error and keeps the old cached profile.
                        if (user != null) {
                            userManager.cacheProfile(user);

                            if (user.unread) {
                                // commit writes synchronously, so any subscriber reading these
                                // preferences when CommunitiesShowMessageNotificationEvent arrives
                                // already sees both flags as true.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("notifApp", true);
                                editor.putBoolean("notifList", true);
                                editor.commit();

                                eventBus.post(new CommunitiesShowMessageNotificationEvent());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.e("Like Me", "MainActivity getProfile error", throwable);
                    }
                });
        disposables.add(disposable);

        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is created in onCreate, which always runs before onPause.
        if (registrationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        }

        receiverRegistered = false;

        isResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests still running end with the screen, and the billing listeners see the helper
        // gone. Push and community helpers find no screen, unless a newer one has taken its place.
        disposables.clear();
        billingProcessor = null;
        // A newer MainActivity can run onCreate before the old one runs onDestroy. The check stops
        // the old screen from clearing the new screen's reference.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Every non-null fragment the manager returns gets the result, whichever one started the
     * request, so each fragment has to check requestCode itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Shown when the account is locked. A single button runs "dismissAction".
     */
    @Subscribe
    public void onAuthGenericAccessLockedEvent(AuthGenericAccessLockedEvent event) {
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", ContentText.getTextOrDefault(this.configCache, "GENERIC_ERROR_TITLE", this.getResources().getString(R.string.GENERIC_ERROR_TITLE)));
        bundle.putString("dialogText", ContentText.getTextOrDefault(this.configCache, "GENERIC_USER_LOCKED", this.getResources().getString(R.string.GENERIC_USER_LOCKED)));
        bundle.putString("dialogAction", "dismissAction");
        bundle.putBoolean("dialogHideNegativeButton", true);

        DialogFragment fragment = new GenericDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(this.getSupportFragmentManager(), "dialogFragment");
    }

    @Subscribe
    public void onAuthGenericAccessDeniedEvent(AuthGenericAccessDeniedEvent event) {
        // Access denied gives only a toast with the generic register error, from configCache with
        // the resource as fallback.
        Toast.makeText(this, ContentText.getTextOrDefault(this.configCache, "REGISTER_GENERIC_ERROR", this.getResources().getString(R.string.REGISTER_GENERIC_ERROR)), Toast.LENGTH_LONG).show();
    }

    @Override
    @Subscribe
    public void onLogout(LogoutEvent logoutEvent) {
        // ProfileFragment logs out on the server and then opens the sign-in screen itself.
    }

    /**
     * The market: URI opens the Play Store app. When no app can handle it, the same page is opened
     * as a web URL.
     */
    @Subscribe
    public void onAppUpdateRequiredEvent(AppUpdateRequiredEvent event) {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Subscribe
    public void onRetrofitIOExceptionEvent(RetrofitIOExceptionEvent event) {

        // The dialog appears only when the network is down. Other IO errors are not shown here.
        // Its positive button runs "wifiSettingsAction", and it uses its own tag, so it can sit
        // beside a generic dialog.
        if (isNetworkUnavailable()) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE", getResources().getString(R.string.NETWORK_UNAVAILABLE)));
                bundle.putString("dialogText", ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE_MESSAGE", getResources().getString(R.string.NETWORK_UNAVAILABLE_MESSAGE)));
                bundle.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE_SETTINGS", getResources().getString(R.string.NETWORK_UNAVAILABLE_SETTINGS)));
                bundle.putString("dialogAction", "wifiSettingsAction");

                DialogFragment fragment = new GenericDialogFragment();
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "noNetworkDialogFragment");
            } catch (IllegalStateException e) {
                Log.e("Like Me", "MainActivity RetrofitIOExceptionEvent IllegalStateException", e);
            }
        }


    }

    /**
     * Ends the session: cached user and config are cleared, Facebook is logged out if a token
     * exists, and InitActivity opens with either a "locked" or an "invalid" extra.
     */
    @Subscribe
    public void onInvalidToken(InvalidTokenEvent event) {
        userManager.clear();
        configCache.clearAll();

        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        Intent intent = new Intent(this, InitActivity.class);

        if (event.locked) {
            intent.putExtra("locked", true);
        } else {
            intent.putExtra("invalid", true);
        }

        // Clearing the task removes every activity under InitActivity, so Back cannot return to
        // screens that need the discarded userManager.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }

    @Subscribe
    public void onHandlePushNotificationEvent(HandlePushNotificationEvent event) {
        checkNotEmpty(pushType);
    }

    @Subscribe
    public void onUpdateSettingsEvent(SettingsUpdateEvent settingsUpdateEvent) {
        // The server settings carry the minimum and the current Android versions, and both are
        // compared with the built-in "1.2.0".
        AppConfig appConfig = settingsUpdateEvent.settings;

        AppVersion minVersion = new AppVersion(appConfig.androidMinVersion);
        AppVersion version = new AppVersion(appConfig.androidVersion);
        AppVersion appVersion = new AppVersion("1.2.0");
        // A dialog appears only when version.compareVersions(appVersion) returns 1. Within that,
        // minVersion returning 1 picks the required dialog ("updateRequired"), and any other
        // result picks the recommended one ("updateRecommended"). Example: 1 then 0 shows the
        // recommended dialog.
        if (version.compareVersions(appVersion) == 1) {
            if (minVersion.compareVersions(appVersion) == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "UPDATE_REQUIRED_LABEL", getResources().getString(R.string.UPDATE_REQUIRED_LABEL)));
                bundle.putString("dialogText", ContentText.getTextOrDefault(configCache, "UPDATE_REQUIRED_TEXT", getResources().getString(R.string.UPDATE_REQUIRED_TEXT)));
                bundle.putBoolean("dialogHideNegativeButton", true);
                bundle.putString("dialogAction", "updateRequired");
                bundle.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "UPDATE_APP", getResources().getString(R.string.UPDATE_APP)));

                DialogFragment fragment = new GenericDialogFragment();
                fragment.setArguments(bundle);
                // Settings can arrive after onSaveInstanceState. A plain commit would throw there,
                // while commitAllowingStateLoss adds the dialog and loses it only if the state is
                // later restored.
                getSupportFragmentManager().beginTransaction().add(fragment, "dialogFragment").commitAllowingStateLoss();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "UPDATE_RECOMMENDED_LABEL", getResources().getString(R.string.UPDATE_RECOMMENDED_LABEL)));
                bundle.putString("dialogText", ContentText.getTextOrDefault(configCache, "UPDATE_RECOMMENDED_TEXT", getResources().getString(R.string.UPDATE_RECOMMENDED_TEXT)));
                bundle.putBoolean("dialogHideNegativeButton", true);
                bundle.putString("dialogAction", "updateRecommended");
                bundle.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "UPDATE_APP", getResources().getString(R.string.UPDATE_APP)));

                DialogFragment fragment = new GenericDialogFragment();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(fragment, "dialogFragment").commitAllowingStateLoss();
            }
        }
        // Posted whether or not a dialog was shown, so fragments reload their settings on every
        // update.
        eventBus.post(new UpdateFragmentSettingsEvent());

        // Both strings are parsed as int, and a non-number throws NumberFormatException here.
        // Example: "2" is greater than 1, so loadTokens("1") runs, while "1" or "0" loads nothing.
        if (Integer.parseInt(appConfig.appTokensVersion) > Integer.parseInt("1")) {
            configCache.loadTokens("1");
        }
    }

    @Subscribe
    public void onPlaySoundEvent(PlaySoundEvent event) {
        String type = event.soundType;
        try {
            // soundIds maps a sound type to a SoundPool id (filled in onCreate). A type with no
            // entry unboxes null and throws, and a null type throws in Hashtable. Either way the
            // catch below logs it and plays nothing.
            int soundId = soundIds.get(type);

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // STREAM_MUSIC is the stream the volume keys control after onPostCreate.
                // Example: 5 of 15 gives 0.33, used for both the left and right channels.
                float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float volume = streamVolume / maxStreamVolume;

                // Priority 1, no loop (0) and normal rate 1.0. When the AudioManager is null,
                // nothing plays and no error is logged.
                soundPool.play(soundId, volume, volume, 1, 0, 1.0F);
            }
        } catch (Exception e) {
            Log.e("Like Me", "MainActivity PlaySoundEvent - Can't play sound...", e);
        }
    }

    @Override
    @Subscribe
    public void onFragmentChangeEvent(FragmentChangeEvent fragmentChangeEvent) {
        super.onFragmentChangeEvent(fragmentChangeEvent);
    }

    /**
     * Records that the user accepted the terms, with the opt-in choice from the event, and sends
     * the profile through updateProfile with this screen passed along.
     */
    @Subscribe
    public void onAuthTermsEvent(AuthTermsEvent event) {
        User user = userManager.getCachedProfile();

        user.terms = true;
        user.optin = event.optIn;

        // photo is set to null on the User passed to updateProfile.
        user.photo = null;

        userManager.updateProfile(user, this);
    }

    /**
     * Called directly by the purchase listeners as well as through the bus, and it defers to
     * BaseActivity for the dialog itself.
     */
    @Override
    @Subscribe
    public void onShowProgressDialog(ShowProgressDialogEvent event) {
        super.onShowProgressDialog(event);
    }

    @Override
    @Subscribe
    public void onHideProgressDialog(HideProgressDialogEvent event) {
        super.onHideProgressDialog(event);
    }

    /**
     * Runs when the store posts StoreClosedEvent and completes the PayPal payment with the nonce
     * saved by onPaymentMethodNonceCreated. productId and paymentNonce are read when this runs, so
     * both must already be set.
     */
    @Subscribe
    public void onBuyPaypalEvent(StoreClosedEvent storeClosedEvent) {

        // Posting ShowProgressDialogEvent opens the wait progress dialog through
        // onShowProgressDialog.
        eventBus.post(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.GENERIC_AWAIT));

        // Sends the payment method "paypal", the product and the nonce, and expects a JSON reply
        // with "user_credits".
        Disposable disposable = remoteJsonService.buyInventory("paypal", productId, paymentNonce)
                .compose(bindToLifecycle())
                .subscribe(
                        new Consumer<JsonObject>() {
                            @Override
                            public void accept(@NonNull JsonObject jsonObject) throws Exception {

                                String userCredits = jsonObject.get("user_credits").getAsString();

                                User user = userManager.getCachedProfile();
                                user.userCredits = userCredits;
                                userManager.cacheProfile(user);

                                Bundle bundle = new Bundle();
                                bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "STORE", getResources().getString(R.string.STORE)));
                                // A productId outside the four known ids shows the dialog with no
                                // dialogText. A null productId throws here, which sends control to
                                // the error consumer with its toast.
                                if (productId.equals("lkmtvsubscriptionmonthly")) {
                                    bundle.putString("dialogText", ContentText.getTextOrDefault(configCache, "STORE_SUCCESS_SUBSCRIPTION", getResources().getString(R.string.STORE_SUCCESS_SUBSCRIPTION)));
                                } else if (
                                        productId.equals("lkmcoinspacksmall") ||
                                        productId.equals("lkmcoinspackmedium") ||
                                        productId.equals("lkmcoinspacklarge")
                                ) {
                                    bundle.putString("dialogText", ContentText.getTextOrDefault(configCache, "STORE_SUCCESS_COINS_ANDROID", getResources().getString(R.string.STORE_SUCCESS_COINS_ANDROID)));
                                }
                                bundle.putString("dialogAction", "storeMainConfirm");
                                bundle.putBoolean("dialogHideNegativeButton", true);

                                DialogFragment fragment = new GenericDialogFragment();
                                fragment.setArguments(bundle);
                                fragment.show(MainActivity.this.getSupportFragmentManager(), "dialogFragment");

                                // The progress dialog is closed only after the success dialog has
                                // been shown.
                                MainActivity.this.eventBus.post(new HideProgressDialogEvent());
                            }

                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                eventBus.post(new HideProgressDialogEvent());
                                Toast.makeText(MainActivity.this, R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_LONG).show();
                            }
                        }
                );
                disposables.add(disposable);
    }

    // purchases
    public final void buyCoinPackLarge(String userId) {
        if (billingProcessor != null) {
            billingProcessor.endAsyncOperation();
            billingProcessor.launchPurchase(this, "lkmcoinspacklarge", coinPurchaseListener, userId);
        }
    }

    public final void buyCoinPackMedium(String userId) {
        if (billingProcessor != null) {
            billingProcessor.endAsyncOperation();
            billingProcessor.launchPurchase(this, "lkmcoinspackmedium", coinPurchaseListener, userId);
        }
    }

    public final void buyCoinPackSmall(String userId) {
        if (billingProcessor != null) {
            billingProcessor.endAsyncOperation();
            billingProcessor.launchPurchase(this, "lkmcoinspacksmall", coinPurchaseListener, userId);
        }
    }

    /**
     * The product id comes from the caller. It is launched as type "subs" with request code 10003,
     * and the result goes to subscriptionPurchaseListener.
     */
    public final void buySubscription(String productId, String userId) {
        if (billingProcessor != null) {
            billingProcessor.endAsyncOperation();
            billingProcessor.launchPurchaseOfType(this, productId, "subs", 10003, subscriptionPurchaseListener, userId);
        }
    }

    /**
     * Builds a PayPal request for the given amount string and sets nothing else on it.
     */
    public static PayPalRequest createPayPalRequest(String amount) {
        PayPalRequest paypalRequest = new PayPalRequest(amount);
        return paypalRequest;
    }

    /**
     * The user cancelled PayPal, so only the progress dialog is closed and the nonce stays as it
     * was.
     */
    @Override
    public void onCancel(int requestCode) {
        eventBus.post(new HideProgressDialogEvent());
    }

    /**
     * A Braintree error closes the progress dialog and shows the generic error toast. No nonce is
     * stored.
     */
    @Override
    public void onError(Exception error) {
        eventBus.post(new HideProgressDialogEvent());
        Toast.makeText(this, R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_LONG).show();
    }

    /**
     * Saves the nonce for onBuyPaypalEvent and asks the user to confirm. The dialog text gets the
     * PayPal email, or "" for other nonce types, and the PAY button gets price. The positive
     * action is "storeMainPaypal", with analytics names for confirm and cancel.
     */
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        eventBus.post(new HideProgressDialogEvent());

        paymentNonce = paymentMethodNonce.getNonce();

        String paypalEmail = "";
        if ((paymentMethodNonce instanceof PayPalAccountNonce)) {
            PayPalAccountNonce payPalAccountNonce = (PayPalAccountNonce) paymentMethodNonce;
            paypalEmail = payPalAccountNonce.getEmail();
        }

        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "PAYMENT_METHOD_PAYPAL", getResources().getString(R.string.PAYMENT_METHOD_PAYPAL)));
        bundle.putString("dialogText", ContentText.formatTextOrDefault(configCache, "STORE_PAYPAL", getResources().getString(R.string.STORE_PAYPAL), paypalEmail));
        bundle.putString("dialogPositiveText", ContentText.formatTextOrDefault(configCache, "PAY", getResources().getString(R.string.PAY), price));
        bundle.putString("dialogAction", "storeMainPaypal");
        bundle.putString("dialogAnalyticsCategory", "Store");
        bundle.putString("dialogAnalyticsPositiveAction", "confirmPaypalPayment");
        bundle.putString("dialogAnalyticsNegativeAction", "cancelPaypalPayment");

        DialogFragment fragment = new GenericDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "dialogFragment");
    }

    /**
     * Returns null when no MainActivity exists.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Fragment changes handled by BaseActivity go into this frame, the same frame HomeFragment is
     * put in by onCreate.
     */
    @Override
    public final int getContentFrameId() {
        return R.id.loggedContentFrame;
    }

    /**
     * type_notification is a JSON string that gson reads into a ConfigEntry. Example:
     * {"type":"t","data":"d"} stores "t" and "d" in pushType and pushData. body_notification
     * becomes the dialog text, and the button action "handlePushNotification" leads on to
     * onHandlePushNotificationEvent.
     */
    public static void showPushNotification(String type_notification, String body_notification) {
        // Silently ignored when there is no type or when no MainActivity is alive.
        if (type_notification == null) return;
        MainActivity activity = MainActivity.instance;

        if (activity == null) return;

        ConfigEntry c = activity.gson.fromJson(type_notification, ConfigEntry.class);

        instance.pushType = c.type != null ? c.type : "";
        instance.pushData = c.data != null ? c.data : "";

        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", "Like Me");
        bundle.putString("dialogText", body_notification);
        bundle.putBoolean("dialogHideNegativeButton", true);
        bundle.putString("dialogAction", "handlePushNotification");

        DialogFragment fragment = new GenericDialogFragment();
        fragment.setArguments(bundle);
        // Push notices can arrive while the state is saved, so the dialog is added with
        // commitAllowingStateLoss instead of show.
        instance.getSupportFragmentManager().beginTransaction().add(fragment, "dialogFragment").commitAllowingStateLoss();
    }

    private static void checkNotEmpty(String str) {
        if (str != null) {
            str.isEmpty();
        }
    }

    /**
     * Callable from any thread. The post runs on the UI thread, and nothing is posted if value is
     * null or no MainActivity is alive.
     */
    public static void postCommunityMessage(final String key, final String value) {
        if (value == null) {
            return;
        }
        MainActivity activity = MainActivity.instance;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Wrapping the value in a KeyValuePair and posting it on the UI thread means
                // subscribers can touch views directly.
                MainActivity.getInstance().eventBus.post(new KeyValuePair(key, value));
            }
        });
    }

    /**
     * Same steps as postCommunityMessage: a null value or no live MainActivity posts nothing, and
     * otherwise the pair is posted on the UI thread.
     */
    public static void postCommunityMessageOnUi(final String key, final String value) {
        if (value == null) {
            return;
        }
        MainActivity activity = MainActivity.instance;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                MainActivity.getInstance().eventBus.post(new KeyValuePair(key, value));
            }
        });
    }
}
