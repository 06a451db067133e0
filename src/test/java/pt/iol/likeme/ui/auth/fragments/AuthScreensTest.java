/*
 * Drives the sign-in screens in Robolectric from the launcher intent onward, against a stub server
 * that start() brings up before each test along with the injected services. launch() runs the
 * splash and returns the intent it starts next. openSignIn() builds InitActivity from that intent
 * and keeps its controller in signIn, which awaitMainStartedOnce() later reads, so openSignIn must
 * come first. The click, type, shown and dialog helpers act on views and look up the fragment in a
 * container or the one tagged "dialogFragment", idling the backend after each step so that
 * fragment transactions and server answers have landed before the next assertion. The
 * session-ending tests instead start from openHomeSignedIn(), which stores a session and returns
 * MainActivity's controller before it is set up.
 */
package pt.iol.likeme.ui.auth.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import java.time.Duration;
import java.util.Collections;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pt.iol.likeme.R;
import pt.iol.likeme.TestBackend;
import pt.iol.likeme.repository.Services;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.InitActivity;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.SplashScreenActivity;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import stub.backend.StubServer;

/** The sign-in screens from the app's start, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class AuthScreensTest {
    /**
     * The Robolectric application supplies strings and the package manager, and its shadow records
     * every activity started from app context.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Assigned from Services.inject() here, or from Services.signedIn() in openHomeSignedIn; tests
     * read userManager and preferences through it.
     */
    private BaseFragment services;
    /**
     * Set only by openSignIn; awaitMainStartedOnce dereferences it, so a test that skips
     * openSignIn cannot call that helper.
     */
    private ActivityController<InitActivity> signIn;

    @Before
    public void start() throws Exception {
        // Kept so tests can change server-side state mid-test, for example with resetToken,
        // expireAccessTokens and setLocked.
        server = TestBackend.start();
        services = Services.inject();
    }

    /** The launcher intent as the platform starts it; returns the activity the splash opens next. */
    private Intent launch() {
        // Built through the package manager, so the splash gets the same launcher intent a
        // home-screen tap would give it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        // Gives the splash 2000 ms of scheduled time; if it starts its next screen later than
        // that, getNextStartedActivity returns null and the caller's getComponent() throws.
        TestBackend.idleFor(Duration.ofMillis(2000));
        // The platform pauses the splash once the next screen is in front.
        splash.pause().stop();
        // Reading the next started activity removes it from the shadow's queue, so later reads see
        // only newer starts; awaitMainStartedOnce depends on that.
        return shadowOf(app).getNextStartedActivity();
    }

    private InitActivity openSignIn() {
        Intent next = launch();
        // With no stored session the splash has to route to InitActivity; any other target fails
        // here.
        assertEquals(InitActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so the tour fragment is attached before the test
        // looks it up.
        signIn = Robolectric.buildActivity(InitActivity.class, next).setup();
        return signIn.get();
    }

    private static void idle() {
        TestBackend.idle();
    }

    private static void click(Fragment fragment, int id) {
        // performClick returns true only when a click listener handled the click, so the assertion
        // catches an id whose view has no listener; the idle that follows lets the work the click
        // set off run to completion.
        assertTrue(fragment.getView().findViewById(id).performClick());
        idle();
    }

    /**
     * Sets text only and does not idle; every caller clicks afterwards, and that click() does the
     * idling.
     */
    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    private static void swipeLeft(View view) {
        // Synthesises a right-to-left drag at mid-height: down at 0.9 of the width, eight moves 10
        // ms apart each stepping 0.1 of the width (the eighth at 0.9 - 0.8 = 0.1), then up at 0.1
        // after 90 ms, which is 80 % of the width in 90 ms.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, view.getWidth() * (0.9f - 0.1f * i), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
        // The 600 ms let the pager's settle scroll finish before the caller reads the current
        // item.
        TestBackend.idleFor(Duration.ofMillis(600));
    }

    /**
     * Idles first so that pending fragment transactions are committed; returns null when the
     * container holds nothing.
     */
    private static Fragment shown(FragmentActivity activity, int container) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    private static Fragment dialog(FragmentActivity activity) {
        idle();
        // Returns null when no dialog is showing; the tests use that as their wait condition after
        // server calls.
        return activity.getSupportFragmentManager().findFragmentByTag("dialogFragment");
    }

    private static String dialogText(FragmentActivity activity) {
        // Throws if no dialog is showing, so callers make sure one is there first.
        return ((TextView) dialog(activity).getView().findViewById(R.id.genericDialogDescription)).getText().toString();
    }

    /** Waits until the session ends in MainActivity, and checks that it was started once only. */
    private void awaitMainStartedOnce() throws InterruptedException {
        // awaitStarted waits for the next activity start, which has to be MainActivity; the idle
        // and null check that follow fail if a second start was queued behind it, for example when
        // both the success path and a retry start the home screen.
        assertEquals(MainActivity.class.getName(), TestBackend.awaitStarted().getComponent().getClassName());
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The sign-in activity must finish itself once the home screen is up; pausing and stopping
        // the controller then brings its lifecycle down like the platform would.
        assertTrue(signIn.get().isFinishing());
        signIn.pause().stop();
    }

    @Test
    public void tourTurnsItsPagesByItselfAndBySwipe() throws Exception {
        InitActivity init = openSignIn();
        Fragment auth = shown(init, R.id.initActivityContentFrame);
        ViewPager pager = auth.getView().findViewById(R.id.authViewPager);
        assertEquals(0, pager.getCurrentItem());

        // The first step keeps page 0 (the tour starts before it), then a page every four seconds.
        TestBackend.idleFor(Duration.ofSeconds(4));
        // Indexed by page % 4, because the pager has four pages and wraps around.
        int[] texts = {R.string.TOUR_MSG_1, R.string.TOUR_MSG_2, R.string.TOUR_MSG_3, R.string.TOUR_MSG_4};
        // At page 4 the expected item is 4 % 4 = 0, so the last pass checks that the tour wraps
        // from the last page back to the first.
        for (int page = 1; page <= 4; page++) {
            TestBackend.idleFor(Duration.ofSeconds(4));
            assertEquals(page % 4, pager.getCurrentItem());
            // instantiateItem hands back the fragment the adapter already holds for that position,
            // so its view is the one on screen.
            View shown = ((Fragment) pager.getAdapter().instantiateItem(pager, page % 4)).getView();
            assertEquals(app.getString(texts[page % 4]), ((TextView) shown.findViewById(R.id.tour_text)).getText().toString());
            // The image is set asynchronously, so the test waits for a drawable rather than
            // asserting right away.
            TestBackend.await(() -> ((ImageView) shown.findViewById(R.id.tour_splash)).getDrawable() != null);
        }

        // A swipe to the next page: the tour goes on from there.
        swipeLeft(pager);
        // The tour ended back on page 0, so a single swipe lands on page 1.
        assertEquals(1, pager.getCurrentItem());
        TestBackend.idleFor(Duration.ofSeconds(4));
        // After another four seconds the timer moves on from the swiped page to page 2, not from
        // where the timer last left it.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void termsMustBeAgreedBeforeRegisteringAndBeforeFacebook() throws Exception {
        InitActivity init = openSignIn();
        Fragment auth = shown(init, R.id.initActivityContentFrame);

        click(auth, R.id.authRegisterButton);
        Fragment terms = dialog(init);
        assertTrue(terms instanceof AuthTermsDialogFragment);
        // Confirming with no box ticked must keep the dialog up and put no registration screen
        // into the container.
        click(terms, R.id.termsDialogPositiveButton);
        assertTrue(terms.isAdded());
        assertNull(shown(init, R.id.initActivityContainer));

        ((CheckBox) terms.getView().findViewById(R.id.termsDialogRequiredCheckbox)).performClick();
        ((CheckBox) terms.getView().findViewById(R.id.termsDialogOptionalCheckbox)).performClick();
        click(terms, R.id.termsDialogPositiveButton);
        Fragment register = shown(init, R.id.initActivityContainer);
        assertTrue(register instanceof AuthRegisterFragment);
        // Ticking the optional box reaches the registration screen as the "isOptInChecked"
        // argument.
        assertTrue(register.getArguments().getBoolean("isOptInChecked"));

        // Not followed by an idle; the click() on the Facebook button idles for both steps.
        register.getView().findViewById(R.id.registerBackButton).performClick();
        click(auth, R.id.authFacebookButton);
        terms = dialog(init);
        ((CheckBox) terms.getView().findViewById(R.id.termsDialogRequiredCheckbox)).performClick();
        // Only the required box is ticked this time, which shows the optional one is not needed to
        // go on.
        click(terms, R.id.termsDialogPositiveButton);
        // The Facebook SDK's own login screen is started for the app's result.
        assertEquals(FacebookActivity.class.getName(), shadowOf(init).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void logInWithUserNameOrEmailAndPassword() throws Exception {
        InitActivity init = openSignIn();
        click(shown(init, R.id.initActivityContentFrame), R.id.authLoginButton);
        Fragment login = shown(init, R.id.initActivityContainer);
        assertTrue(login instanceof AuthLoginFragment);

        // With both fields empty the app refuses locally with the FILL_FIELDS dialog before any
        // server call.
        click(login, R.id.loginButton);
        assertEquals(app.getString(R.string.FILL_FIELDS), dialogText(init));
        click(dialog(init), R.id.genericDialogPositiveButton);

        // A user name in the email field is accepted for login; the wrong password then gets the
        // LOGIN_ERROR dialog.
        type(login, R.id.loginEmail, "ana.sousa");
        type(login, R.id.loginPassword, "errada");
        click(login, R.id.loginButton);
        // The refusal comes from the server, so the dialog appears only after the response is
        // handled.
        TestBackend.await(() -> dialog(init) != null);
        assertEquals(app.getString(R.string.LOGIN_ERROR), dialogText(init));
        click(dialog(init), R.id.genericDialogPositiveButton);

        type(login, R.id.loginEmail, "ana@example.org");
        type(login, R.id.loginPassword, "segredo1");
        click(login, R.id.loginButton);
        awaitMainStartedOnce();
        // The cached profile is the server's account u1, the same one reached by user name above.
        assertEquals("u1", services.userManager.getCachedProfile().id);
    }

    @Test
    public void lockedAccountCannotLogIn() throws Exception {
        InitActivity init = openSignIn();
        click(shown(init, R.id.initActivityContentFrame), R.id.authLoginButton);
        Fragment login = shown(init, R.id.initActivityContainer);
        type(login, R.id.loginEmail, "marta");
        type(login, R.id.loginPassword, "segredo3");
        click(login, R.id.loginButton);
        TestBackend.await(() -> dialog(init) != null);
        assertEquals(app.getString(R.string.GENERIC_USER_LOCKED), dialogText(init));
        // A locked account must leave no access token stored.
        assertNull(services.preferences.getString("access_token", null));
    }

    /** The terms dialog agreed (with the opt-in ticked when asked), from the given tour button. */
    private static void agreeTerms(InitActivity init, int button, boolean optIn) {
        click(shown(init, R.id.initActivityContentFrame), button);
        Fragment terms = dialog(init);
        // The required box is always ticked; the optional one only when optIn is true.
        terms.getView().findViewById(R.id.termsDialogRequiredCheckbox).performClick();
        if (optIn) {
            terms.getView().findViewById(R.id.termsDialogOptionalCheckbox).performClick();
        }
        click(terms, R.id.termsDialogPositiveButton);
    }

    @Test
    public void registerWithEmail() throws Exception {
        InitActivity init = openSignIn();
        agreeTerms(init, R.id.authRegisterButton, true);
        Fragment register = shown(init, R.id.initActivityContainer);

        // All four fields break the local rules at once; the dialog joins the alert header and one
        // line per failing rule with newlines, and it appears without any server round trip.
        type(register, R.id.registerName, "Joana");
        type(register, R.id.registerUsername, "jo");
        type(register, R.id.registerEmail, "joana@");
        type(register, R.id.registerPassword, "12345");
        click(register, R.id.registerButton);
        assertEquals(String.join("\n", app.getString(R.string.REGISTER_ERROR_ALERT), app.getString(R.string.PROFILE_ERROR_ALERT_S1),
                app.getString(R.string.REGISTER_ERROR_ALERT_S2), app.getString(R.string.REGISTER_ERROR_ALERT_S3),
                app.getString(R.string.REGISTER_ERROR_ALERT_S4)), dialogText(init));
        click(dialog(init), R.id.genericDialogPositiveButton);

        type(register, R.id.registerName, "Joana Reis");
        // This user name is already taken on the stub server; the refusal comes back as a toast
        // whose text is the server's message, not as a dialog.
        type(register, R.id.registerUsername, "ruicosta");
        type(register, R.id.registerEmail, "joana@example.org");
        type(register, R.id.registerPassword, "segredo9");
        click(register, R.id.registerButton);
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Esse nome de utilizador já está a ser utilizado.", ShadowToast.getTextOfLatestToast());

        // Only the user name changes; the other fields keep what was typed before.
        type(register, R.id.registerUsername, "joana.reis");
        click(register, R.id.registerButton);
        awaitMainStartedOnce();
        User joana = services.userManager.getCachedProfile();
        assertEquals("joana.reis", joana.userName);
        // terms and optin reflect the dialog's two boxes (both ticked here), and completed shows
        // no further profile step is pending.
        assertTrue(joana.terms && joana.optin && joana.completed);
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheMailedCodeAndLogsIn() throws Exception {
        InitActivity init = openSignIn();
        click(shown(init, R.id.initActivityContentFrame), R.id.authLoginButton);
        // The forgot-password button opens a dialog with a text field for the email.
        click(shown(init, R.id.initActivityContainer), R.id.loginForgotButton);
        type(dialog(init), R.id.genericDialogEditText, "rui@example.org");
        click(dialog(init), R.id.genericDialogPositiveButton);

        // The code-and-new-password dialog appears only after the server has accepted the email.
        TestBackend.await(() -> dialog(init) != null);
        Fragment reset = dialog(init);
        // The hint tells the second dialog apart from the first, since both use the same text
        // field id.
        assertEquals(app.getString(R.string.FORGOT_PASSWORD_CODE), ((TextView) reset.getView().findViewById(R.id.genericDialogEditText)).getHint().toString());
        // The code is read from the stub server, which generated it for that email when the reset
        // was requested.
        type(reset, R.id.genericDialogEditText, server.resetToken("rui@example.org"));
        type(reset, R.id.genericDialogPasswordEditText, "novasenha");
        click(reset, R.id.genericDialogPositiveButton);
        awaitMainStartedOnce();
        assertEquals("u2", services.userManager.getCachedProfile().id);

        // The next launch goes on with the session.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void facebookLoginAsksANewAccountForItsUserNameAndEmail() throws Exception {
        InitActivity init = openSignIn();
        agreeTerms(init, R.id.authFacebookButton, false);
        // Read from the application's shadow, which also consumes it, so awaitMainStartedOnce
        // later sees only the home-screen start.
        assertEquals(FacebookActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // What the SDK hands back once the user has logged in on Facebook with a new account.
        AccessToken token = new AccessToken("fb-token-new", app.getString(R.string.facebook_app_id), "10099",
                Collections.singleton("email"), Collections.emptySet(), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        JSONObject me = new JSONObject().put("id", "10099");
        AuthFragment auth = (AuthFragment) shown(init, R.id.initActivityContentFrame);
        // The profile callback is called directly with a Graph /me answer carrying only an id,
        // standing in for the SDK's network round trip after login.
        new FacebookProfileCallback(new FacebookLoginCallback(auth), new LoginResult(token, Set.of("email"), Set.of()))
                .onCompleted(me, new GraphResponse(null, null, me.toString(), me));

        TestBackend.await(() -> shown(init, R.id.initActivityContainer) instanceof AuthFacebookFragment);
        Fragment complete = shown(init, R.id.initActivityContainer);
        // The email field is shown because the answer above carries no email.
        assertEquals(View.VISIBLE, complete.getView().findViewById(R.id.facebookEmail).getVisibility());
        type(complete, R.id.facebookUsername, "Novo.FB");
        // With the email still empty, the update is refused locally with FILL_FIELDS.
        click(complete, R.id.facebookUpdateButton);
        assertEquals(app.getString(R.string.FILL_FIELDS), dialogText(init));
        click(dialog(init), R.id.genericDialogPositiveButton);

        type(complete, R.id.facebookEmail, "novo@example.org");
        click(complete, R.id.facebookUpdateButton);
        awaitMainStartedOnce();
        User user = services.userManager.getCachedProfile();
        // The user name typed with capitals is stored lowercased.
        assertEquals("novo.fb", user.userName);
        assertEquals("novo@example.org", user.email);
        // optin is false because agreeTerms ran with optIn false.
        assertTrue(user.terms && !user.optin && user.completed);
    }

    /** A stored session of ana.sousa, then the app launched: the splash opens MainActivity. */
    private ActivityController<MainActivity> openHomeSignedIn() throws Exception {
        // Replaces the injected services with ones that hold a stored session for that user.
        services = Services.signedIn("ana.sousa", "segredo1");
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Returned before setup(), so a test can change server or stored state before
        // MainActivity's first calls.
        return Robolectric.buildActivity(MainActivity.class, next);
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallSucceedsOnRetry() throws Exception {
        ActivityController<MainActivity> main = openHomeSignedIn();
        // The stored token before expiry; the wait below watches for a different one.
        String expired = services.preferences.getString("access_token", null);
        server.expireAccessTokens();
        // A deliberately stale cached name tells the test when the profile has really been
        // reloaded from the server.
        User stale = services.userManager.getCachedProfile();
        stale.name = "Ana (antiga)";
        services.userManager.cacheProfile(stale);

        main.setup();
        // The default passed to getString is the old token, so a removed token counts as unchanged
        // and keeps the wait going.
        TestBackend.await(() -> !expired.equals(services.preferences.getString("access_token", expired)));
        // When the token changes, the cached profile has not been replaced yet.
        assertEquals("Ana (antiga)", services.userManager.getCachedProfile().name);

        // A pause and resume makes the screen load again, and that load, made with the refreshed
        // token, replaces the cached name.
        main.pause().resume();
        TestBackend.await(() -> "Ana Sousa".equals(services.userManager.getCachedProfile().name));
        // No activity start means the session survived the expiry and the user was not sent back
        // to sign-in.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockedAccountEndsTheSessionWithTheLockedDialog() throws Exception {
        ActivityController<MainActivity> main = openHomeSignedIn();
        // Locked before setup(), so the screen's first server call already meets the locked
        // account.
        server.setLocked("u1", true);
        main.setup();
        Intent next = TestBackend.awaitStarted();
        // Ending the session for a locked account removes the stored token.
        assertNull(services.preferences.getString("access_token", null));

        main.pause().stop();
        // InitActivity built from the intent MainActivity started must show the locked dialog on
        // its own.
        InitActivity init = Robolectric.buildActivity(InitActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.GENERIC_USER_LOCKED), dialogText(init));
    }

    @Test
    public void refusedSessionEndsWithTheInvalidSessionDialog() throws Exception {
        ActivityController<MainActivity> main = openHomeSignedIn();
        // A token the stub server does not know, so the first authenticated call is refused.
        services.preferences.edit().putString("access_token", "revoked").apply();
        main.setup();
        Intent next = TestBackend.awaitStarted();

        main.pause().stop();
        InitActivity init = Robolectric.buildActivity(InitActivity.class, next).setup().get();
        // A refused token leads to the INVALID_SESSION dialog rather than the locked one.
        assertEquals(app.getString(R.string.INVALID_SESSION), dialogText(init));
    }
}
