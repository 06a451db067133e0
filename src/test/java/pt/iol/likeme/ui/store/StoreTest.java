/*
 * Drives MainActivity's store under Robolectric against the test backend, checking which payment
 * options each product offers and how Google Play, Multibanco, PayPal through Braintree and
 * carrier billing in a web view each change the user's credits. Each test signs in, opens the
 * store tab, taps a product and an option with pay, then waits with TestBackend.await for the
 * dialog or balance that should follow. The server is told with markPaid which receipt, nonce or
 * carrier key counts as paid before the app asks; an unmarked purchase leaves the balance at its
 * starting 1000.
 */
package pt.iol.likeme.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.vending.billing.InAppBillingService;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.models.PayPalAccountNonce;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import pt.iol.likeme.R;
import pt.iol.likeme.TestBackend;
import pt.iol.likeme.repository.Services;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.store.fragments.BillingPaymentWebViewFragment;
import pt.iol.likeme.ui.store.fragments.PaymentMethodFragment;
import pt.iol.likeme.ui.store.fragments.StoreFragment;
import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private StubServer server;
    private BaseFragment app;
    /**
     * Set only by openStore; leave pauses it only when a test got that far.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * A fresh backend and sign-in before every test, so each one starts from the same profile and
     * a balance of 1000 coins.
     */
    @Before
    public void signIn() throws Exception {
        server = TestBackend.start();
        app = Services.signedIn("ana.sousa", "segredo1");
    }

    @After
    public void leave() {
        // Paused, as a device would on leaving the screen: its dialogs close.
        if (controller != null) {
            controller.pause();
        }
    }

    private void openStore() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tabStoreButton).performClick();
        // The tab switch completes asynchronously; waiting until StoreFragment fills
        // loggedContentFrame keeps later findViewById calls on the store's own views.
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame) instanceof StoreFragment);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Fragment dialog() {
        // Every store dialog is looked up under the tag "dialogFragment", so only the latest is
        // found, and null means none is open.
        return main.getSupportFragmentManager().findFragmentByTag("dialogFragment");
    }

    private String dialogText(int id) {
        // The text is read from the dialog's window, because dialog content is not part of the
        // activity's view tree.
        return ((TextView) ((DialogFragment) dialog()).getDialog().findViewById(id)).getText().toString();
    }

    /** Taps a product and, in the payment method dialog, one of its options. */
    private void pay(int product, int option) throws Exception {
        main.findViewById(product).performClick();
        // The dialog is added in a later transaction, so clicking an option before it exists would
        // fail on a null dialog.
        TestBackend.await(() -> dialog() instanceof PaymentMethodFragment);
        ((DialogFragment) dialog()).getDialog().findViewById(option).performClick();
    }

    @Test
    public void theStoreShowsThePacksTheSubscriptionAndTheCredits() throws Exception {
        openStore();
        // The expected texts are the backend's catalogue as the store formats it; "Tens 1000
        // moedas" is the signed-in user's balance.
        assertEquals("Tens 1000 moedas", text(R.id.store_credits_text));
        assertEquals("5000 moedas", text(R.id.credits_gold_credits));
        assertEquals("6.99 €", text(R.id.credits_gold_price));
        assertEquals("500 moedas", text(R.id.credits_bronze_credits));
        assertEquals("Like Me TV", text(R.id.store_tv_title));
        assertEquals("3.99 €", text(R.id.store_tv_price));
    }

    @Test
    public void aProductOffersThePaymentMethodsItsFlagsAllow() throws Exception {
        openStore();
        main.findViewById(R.id.store_credits_gold).performClick();
        TestBackend.await(() -> dialog() instanceof PaymentMethodFragment);
        View coins = ((DialogFragment) dialog()).getDialog().getWindow().getDecorView();
        // All four options show for the gold pack, while the subscription below hides carrier
        // billing, so visibility follows the tapped product rather than a fixed layout.
        for (int option : new int[] {R.id.option_mb, R.id.option_google_play, R.id.option_paypal, R.id.option_c_billing}) {
            assertEquals(View.VISIBLE, coins.findViewById(option).getVisibility());
        }
        ((DialogFragment) dialog()).dismiss();
        // The next product is tapped only once the first dialog is gone, so dialog() cannot return
        // the old one.
        TestBackend.await(() -> dialog() == null);

        main.findViewById(R.id.store_tv).performClick();
        TestBackend.await(() -> dialog() instanceof PaymentMethodFragment);
        View subscription = ((DialogFragment) dialog()).getDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, subscription.findViewById(R.id.option_google_play).getVisibility());
        assertEquals(View.GONE, subscription.findViewById(R.id.option_c_billing).getVisibility());
    }

    @Test
    public void aGooglePlayPurchaseIsCreditedOnceTheServerVerifiesIt() throws Exception {
        openStore();
        // The purchase is set up with the billing service and its receipt marked paid before the
        // tap, so the app's verification finds it paid.
        String receipt = InAppBillingService.setPurchase("inapp", "lkmcoinspacklarge");
        server.markPaid(receipt);
        pay(R.id.store_credits_gold, R.id.option_google_play);
        TestBackend.await(() -> dialog() instanceof GenericDialogFragment);
        assertEquals("A compra foi concluída. As moedas já estão na tua conta.", dialogText(R.id.genericDialogDescription));
        ((DialogFragment) dialog()).getDialog().findViewById(R.id.genericDialogPositiveButton).performClick();
        // 1000 plus the gold pack's 5000 gives "Tens 6000 moedas"; it is awaited because the
        // balance text updates after the dialog is confirmed.
        TestBackend.await(() -> text(R.id.store_credits_text).equals("Tens 6000 moedas"));
    }

    @Test
    public void aBuyThePlayStoreDoesNotCompleteCreditsNothing() throws Exception {
        openStore();
        pay(R.id.store_credits_gold, R.id.option_google_play);
        // With no purchase set up nothing ends the flow, so after a second of idling there is
        // still no dialog and the credits stay 1000.
        TestBackend.idleFor(Duration.ofSeconds(1));
        assertNull(dialog());
        assertEquals("1000", app.userManager.getCachedProfile().userCredits);
    }

    @Test
    public void aPurchaseTheServerHasNotVerifiedIsRetriedAtTheNextStart() throws Exception {
        openStore();
        String receipt = InAppBillingService.setPurchase("inapp", "lkmcoinspackmedium");
        pay(R.id.store_credits_silver, R.id.option_google_play);
        // The receipt is not yet marked paid, so verification fails with the error toast and the
        // balance is untouched.
        TestBackend.await(() -> "Ocorreu um erro. Tenta de novo.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1000", app.userManager.getCachedProfile().userCredits);

        server.markPaid(receipt);
        // A second activity is built to act as a new start of the app after the receipt has been
        // marked paid.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The server grants the pack once the app sends the purchase again at start; the cached
        // profile follows whichever of that answer and the start's profile reload comes last.
        TestBackend.await(() -> app.userManager.api.getProfile().blockingGet().get("user_credits").getAsString().equals("2500"));
    }

    @Test
    public void multibancoShowsTheReferenceToPay() throws Exception {
        openStore();
        pay(R.id.store_credits_silver, R.id.option_mb);
        TestBackend.await(() -> dialog() instanceof GenericDialogFragment);
        String shown = dialogText(R.id.genericDialogDescription);
        // The reference may be any nine digits, while the entity and the silver pack's 2.49 €
        // amount are fixed.
        assertTrue(shown, shown.matches("Entidade: 21500\nReferência: \\d{9}\nMontante: 2.49 €"));
    }

    @Test
    public void aConfirmedPayPalPaymentBuysTheCredits() throws Exception {
        openStore();
        pay(R.id.store_credits_gold, R.id.option_paypal);
        // The Braintree fragment is looked up in the platform fragment manager, not the support
        // one that holds the app's dialogs.
        TestBackend.await(() -> main.getFragmentManager().findFragmentByTag(BraintreeFragment.TAG) != null);
        // main.price holds the price as plain text, which the confirmation button later shows as
        // "Pagar 6.99".
        assertEquals("6.99", main.price);

        // Braintree's servers can't be reached here: the nonce is handed in as the SDK would.
        PayPalAccountNonce nonce = PayPalAccountNonce.fromJson("{\"paypalAccounts\": [{\"nonce\": \"nonce-1\", \"type\": \"PayPalAccount\", \"description\": \"PayPal\", \"details\": {\"email\": \"ana@example.org\"}}]}");
        main.onPaymentMethodNonceCreated(nonce);
        TestBackend.await(() -> dialog() instanceof GenericDialogFragment);
        assertEquals("Pagar com a conta PayPal ana@example.org", dialogText(R.id.genericDialogDescription));
        assertEquals("Pagar 6.99", dialogText(R.id.genericDialogPositiveButton));
        // The nonce is marked paid after the confirmation appears and before its button is tapped,
        // so the charge that tap sends is accepted.
        server.markPaid("nonce-1");
        ((DialogFragment) dialog()).getDialog().findViewById(R.id.genericDialogPositiveButton).performClick();
        TestBackend.await(() -> "6000".equals(app.userManager.getCachedProfile().userCredits));
        // The success dialog replaces the confirmation under the same tag, so it is awaited only
        // after the credits reach 6000.
        TestBackend.await(() -> dialog() instanceof GenericDialogFragment);
        assertEquals("A compra foi concluída. As moedas já estão na tua conta.", dialogText(R.id.genericDialogDescription));
    }

    @Test
    public void aPaidCarrierBillingPageUpdatesTheCredits() throws Exception {
        openStore();
        pay(R.id.store_credits_gold, R.id.option_c_billing);
        TestBackend.await(() -> dialog() instanceof BillingPaymentWebViewFragment);
        WebView web = ((DialogFragment) dialog()).getDialog().findViewById(R.id.web_page);
        ShadowWebView page = shadowOf(web);
        String url = page.getLastLoadedUrl();
        // The page URL is the configured carrier billing URL with the user id and the product's
        // Play id appended as query parameters.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.carrier_billing_url) + "?user=u1&product=lkmcoinspacklarge", url);

        // The web view here neither loads nor runs the page: its load events and the page's own
        // call to the bridge are made for it.
        page.getWebViewClient().onPageStarted(web, url, null);
        page.getWebViewClient().onPageFinished(web, url);
        // Marked paid before the page is fetched, so the page's body carries the call for a
        // completed purchase.
        server.markPaid("carrier:u1:lkmcoinspacklarge");
        // The page body is fetched directly and scanned for its call to the Android bridge; the
        // captured amount and flag are passed on unchanged.
        Matcher call = Pattern.compile("Android.updateProfile\\('(\\d+)', (true|false)\\)").matcher(fetch(url));
        assertTrue(call.find());
        bridge(page, "updateProfile", call.group(1), Boolean.parseBoolean(call.group(2)));
        // closePurchase follows updateProfile in the page's order; the balance is then awaited at
        // 1000 plus 5000.
        bridge(page, "closePurchase");
        TestBackend.await(() -> text(R.id.store_credits_text).equals("Tens 6000 moedas"));
    }

    @Test
    public void onlyTheBillingPageMayUseTheBridge() throws Exception {
        openStore();
        pay(R.id.store_credits_gold, R.id.option_c_billing);
        TestBackend.await(() -> dialog() instanceof BillingPaymentWebViewFragment);
        WebView web = ((DialogFragment) dialog()).getDialog().findViewById(R.id.web_page);
        // A page from another host is loaded into the same web view with its load callbacks run,
        // so the bridge is called while that page is current; credits staying at 1000 show the
        // call changed nothing.
        web.loadUrl("https://pages.example/offer");
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        bridge(shadowOf(web), "updateProfile", "999999", true);
        assertEquals("1000", app.userManager.getCachedProfile().userCredits);
    }

    private static String fetch(String url) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Invokes every public method named name on the object registered as "Android"; if none
     * matches nothing is called and no error is raised, and a wrong argument count or type makes
     * invoke throw IllegalArgumentException.
     */
    private static void bridge(ShadowWebView page, String name, Object... args) throws Exception {
        Object bridge = page.getJavascriptInterface("Android");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                // Lets invoke reach a public method even when the bridge's class itself is not
                // public.
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
    }
}
