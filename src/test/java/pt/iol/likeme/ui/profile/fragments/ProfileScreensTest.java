/*
 * Robolectric tests of the profile screen against the stub backend. They cover viewing, editing
 * and saving the name and password, changing the photo after a permission check, the notification
 * switches, the feedback mail and web pages, account deletion and log-out. start() gives each test
 * a fresh backend and a signed-in user. openHome runs the launcher path from the splash into
 * MainActivity and sets the main controller, and openProfile taps the profile button from there.
 * The remaining helpers reach the current activity through main and call TestBackend.idle before
 * reading fragments, because clicks queue their work.
 */
package pt.iol.likeme.ui.profile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;


import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;

import pt.iol.likeme.R;
import pt.iol.likeme.TestBackend;
import pt.iol.likeme.repository.Services;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.InitActivity;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.SplashScreenActivity;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.utils.permissions.PermissionsActivity;
import stub.backend.StubServer;

/** The profile screen opened from home's profile button, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    /**
     * The Robolectric application, used for strings, system services and the shadow that records
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private BaseFragment services;
    /**
     * Set by openHome and null until then, so any helper that reads main.get() needs openHome or
     * openProfile to have run first.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void start() throws Exception {
        // A fresh backend for every test, then sign-in for the default user; a test may sign in a
        // different user afterwards.
        server = TestBackend.start();
        services = Services.signedIn("ana.sousa", "segredo1");
    }

    /** The app launched with the stored session: home, once MainActivity has refreshed the profile. */
    private MainActivity openHome() throws Exception {
        // The launcher intent starts the splash the way the device launcher would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        // Runs two seconds of scheduled work, so the splash gets as far as starting the next
        // activity.
        TestBackend.idleFor(Duration.ofMillis(2000));
        splash.pause().stop();
        // The empty name lets the await below pass only once MainActivity has fetched the profile
        // again and cached a non-empty name.
        cacheName("");
        // getNextStartedActivity returns the intent the splash started, so MainActivity is built
        // from what the splash asked for.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TestBackend.await(() -> !services.userManager.getCachedProfile().name.isEmpty());
        return main.get();
    }

    /** Home's profile button, once the screen's own load of the profile has replaced a stale cached name. */
    private ProfileFragment openProfile() throws Exception {
        MainActivity home = openHome();
        // A stale name is cached after home has loaded, so the wait below passes only once the
        // profile screen's own load has replaced it.
        cacheName("Ana (antiga)");
        click(shown(home), R.id.profileButton);
        // shown idles first, so the fragment the click committed is in the content frame.
        ProfileFragment profile = (ProfileFragment) shown(main.get());
        TestBackend.await(() -> text(profile, R.id.profileDetailsName).equals("Ana Sousa"));
        return profile;
    }

    /** Stores a stale name in the cached profile, as an earlier session left it. */
    private void cacheName(String name) {
        // The name is changed on the cached profile, then stored again with cacheProfile.
        User cached = services.userManager.getCachedProfile();
        cached.name = name;
        services.userManager.cacheProfile(cached);
    }

    private static void idle() {
        TestBackend.idle();
    }

    private static void click(Fragment fragment, int id) {
        // performClick returns true only if a click listener ran, so the assert catches a view
        // without one; the idle then lets the work the click queued run.
        assertTrue(fragment.getView().findViewById(id).performClick());
        idle();
    }

    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static Fragment shown(FragmentActivity activity) {
        // Idling first lets pending fragment transactions commit before the frame is read.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame);
    }

    private static Fragment dialog(FragmentActivity activity) {
        idle();
        // Dialogs are found by the tag "dialogFragment" rather than by container.
        return activity.getSupportFragmentManager().findFragmentByTag("dialogFragment");
    }

    /** The HTTP status the stub backend gives a call made with this access token. */
    private int statusWith(String accessToken) throws Exception {
        // A direct HTTP call to the profile endpoint with the given token, made outside the app,
        // so the status shows whether the server still accepts that session: 200 while the session
        // is live, 401 once it has ended.
        HttpURLConnection call = (HttpURLConnection) new URL(server.baseUrl() + "api/v1/user/profile").openConnection();
        call.setRequestProperty("Authorization", "Bearer " + accessToken);
        return call.getResponseCode();
    }

    @Test
    public void viewShowsTheCachedProfileThenTheServers() throws Exception {
        MainActivity home = openHome();
        cacheName("Ana (antiga)");

        // The screen as it comes up, before the server's answer is handled.
        shown(home).getView().findViewById(R.id.profileButton).performClick();
        // executePendingTransactions commits the profile fragment without idling, so its first
        // state is read before the server's answer is handled.
        home.getSupportFragmentManager().executePendingTransactions();
        Fragment profile = home.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame);
        // The first text shown comes from the stale cached profile.
        assertEquals("Ana (antiga)", text(profile, R.id.profileName));
        // The server's answer then replaces the cached name.
        TestBackend.await(() -> text(profile, R.id.profileName).equals("Ana Sousa"));
        assertEquals(" @ana.sousa", text(profile, R.id.profileUsername));
        assertEquals("ana@example.org", text(profile, R.id.profileDetailsEmail));
        assertEquals(View.GONE, profile.getView().findViewById(R.id.profileSaveButton).getVisibility());
    }

    @Test
    public void editNameAndPasswordAndSave() throws Exception {
        ProfileFragment profile = openProfile();
        // The current token is kept to compare against the token the new password yields.
        String session = services.preferences.getString("access_token", null);

        type(profile, R.id.profileDetailsName, "Ana");
        type(profile, R.id.profileDetailsPassword, "12345");
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.profileSaveButton).getVisibility());
        // The save is rejected locally: the dialog's description is the three error strings joined
        // by newlines, in this order.
        click(profile, R.id.profileSaveButton);
        assertEquals(String.join("\n", app.getString(R.string.REGISTER_ERROR_ALERT), app.getString(R.string.PROFILE_ERROR_ALERT_S1),
                app.getString(R.string.REGISTER_ERROR_ALERT_S4)), text(dialog(main.get()), R.id.genericDialogDescription));
        click(dialog(main.get()), R.id.genericDialogPositiveButton);

        type(profile, R.id.profileDetailsName, "Ana Maria Sousa");
        type(profile, R.id.profileDetailsPassword, "novasenha");
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // With no active network the save shows the network dialog instead of calling the server.
        network.setActiveNetworkInfo(null);
        click(profile, R.id.profileSaveButton);
        assertEquals(app.getString(R.string.NETWORK_UNAVAILABLE), text(dialog(main.get()), R.id.genericDialogTitle));
        click(dialog(main.get()), R.id.genericDialogNegativeButton);

        // Restoring the saved NetworkInfo puts the app back online for the real save.
        network.setActiveNetworkInfo(online);
        click(profile, R.id.profileSaveButton);
        // The save button hides once the save is handled, and the header then shows the new name.
        TestBackend.await(() -> profile.getView().findViewById(R.id.profileSaveButton).getVisibility() == View.GONE);
        assertEquals("Ana Maria Sousa", text(profile, R.id.profileName));

        // The server now takes the new password.
        services.preferences.edit().remove("access_token").apply();
        // The old token is removed first, so the await can pass only on a token issued for the new
        // password.
        services.authManager.loginWithPassword("ana.sousa", "novasenha");
        TestBackend.await(() -> services.preferences.getString("access_token", null) != null);
        // A token different from the first session's shows that a new sign-in took place.
        assertFalse(session.equals(services.preferences.getString("access_token", null)));
    }

    @Test
    public void changeThePhotoAfterThePermissionCheck() throws Exception {
        ProfileFragment profile = openProfile();

        // The add-image tap first starts the permissions activity for a result, not the picker.
        click(profile, R.id.profileAddImage);
        ShadowActivity.IntentForResult asked = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The user allows it in the platform's permission dialog.
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, asked.intent).setup().get();
        // The grant is recorded on the application shadow before the callback, so later permission
        // checks in the app see it too.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The permissions activity's result code goes back to MainActivity as the answer to its
        // request, after which the picker is started.
        shadowOf(main.get()).receiveResult(asked.intent, shadowOf(permissions).getResultCode(), null);
        idle();

        ShadowActivity.IntentForResult picker = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        File picture = new File(app.getCacheDir(), "picked.png");
        // A real 64 by 48 PNG is written to the cache dir, so the app has an image file to read
        // and upload.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        Uri picked = Uri.parse("content://gallery.test/images/7");
        // The media provider's answer: the picked picture's file.
        shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                // Only "_data" exists, at index 0, and getString always returns the picture's
                // path, so querying the picked URI resolves to the written file.
                return column.equals("_data") ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return picture.getPath();
            }

            @Override
            public void close() {
            }
        });
        // The picker result carries the content URI, which the app resolves through the cursor
        // above.
        shadowOf(main.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();

        click(profile, R.id.profileSaveButton);
        // Once the upload is done, the cached photo URL points at the backend's media path.
        TestBackend.await(() -> services.userManager.getCachedProfile().photo.contains("/media/photo"));
        HttpURLConnection photo = (HttpURLConnection) new URL(services.userManager.getCachedProfile().photo).openConnection();
        // Fetching that URL with a 200 and a non-empty body shows the server stored the upload and
        // serves it back.
        assertEquals(200, photo.getResponseCode());
        assertTrue(photo.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void notificationSwitchesSaveAtOnce() throws Exception {
        ProfileFragment profile = openProfile();
        SwitchCompat generic = profile.getView().findViewById(R.id.profileGenericNotificationSwitch);
        SwitchCompat optin = profile.getView().findViewById(R.id.profileOptinNotificationSwitch);
        // Both switches start checked for this user.
        assertTrue(generic.isChecked() && optin.isChecked());

        optin.performClick();
        // Each switch saves on its own tap, without the save button.
        TestBackend.await(() -> !services.userManager.getCachedProfile().optin);
        // The other switch at once, before the reload that follows each save: the optin choice stays.
        generic.performClick();
        // Both the cached value and the switch must turn off before the test moves on.
        TestBackend.await(() -> !services.userManager.getCachedProfile().notifications.generic && !generic.isChecked());
        // The optin choice stays off even though the generic save and its reload came after it.
        assertFalse(services.userManager.getCachedProfile().optin);
        assertFalse(optin.isChecked());
        // Switch changes never show the save button.
        assertEquals(View.GONE, profile.getView().findViewById(R.id.profileSaveButton).getVisibility());
    }

    @Test
    public void theGenericSwitchOfAProfileCachedWithoutNotificationSettings() throws Exception {
        // Rui, whose generic notifications are off; an earlier session cached his profile without them.
        services.preferences.edit().clear().commit();
        // Clearing the preferences drops the first user's session before another user signs in.
        services = Services.signedIn("ruicosta", "segredo2");
        MainActivity home = openHome();
        User cached = services.userManager.getCachedProfile();
        // A null notifications object matches a profile cached by an earlier session without those
        // settings.
        cached.notifications = null;
        services.userManager.cacheProfile(cached);

        // Switched on as the screen comes up, before the server's answer is handled.
        shown(home).getView().findViewById(R.id.profileButton).performClick();
        // Committing at once makes the tap below land before the server's profile answer.
        home.getSupportFragmentManager().executePendingTransactions();
        Fragment profile = home.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame);
        SwitchCompat generic = profile.getView().findViewById(R.id.profileGenericNotificationSwitch);
        generic.performClick();
        // The cached profile must gain a notifications object with generic on, and the switch must
        // still be checked, so neither the save nor the reload may undo the tap.
        TestBackend.await(() -> services.userManager.getCachedProfile().notifications != null
                && services.userManager.getCachedProfile().notifications.generic && generic.isChecked());
    }

    @Test
    public void feedbackMailAndTheConfiguredPages() throws Exception {
        ProfileFragment profile = openProfile();
        // The page links come from the settings, so they must be loaded before the pages open.
        TestBackend.await(() -> services.configCache.getSettings() != null);

        click(profile, R.id.profileFeedback);
        // The started intent wraps the mail intent as its EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI carries the subject percent-encoded.
        assertEquals("mailto:feedback@app-support.example?subject=Like%20Me%20-%20Feedback", mail.getDataString());

        // Each row holds the entry to tap, the WebView of the page it opens, and that page's back
        // button.
        int[][] pages = {{R.id.profilePrivacyPolicy, R.id.profilePrivacyPolicyWebpage, R.id.profilePrivacyPolicyBackButton},
                {R.id.profileTermsConditions, R.id.profileTermsWebpage, R.id.profileTermsBackButton},
                {R.id.profileAbout, R.id.profileAboutWebpage, R.id.profileAboutBackButton}};
        // The expected URLs, in the same order as the rows above.
        String[] links = {"https://www.example.org/privacidade", "https://www.example.org/termos", "https://www.example.org/sobre"};
        for (int i = 0; i < pages.length; i++) {
            click(shown(main.get()), pages[i][0]);
            Fragment page = shown(main.get());
            // The WebView shadow's getLastLoadedUrl gives the URL the page asked to load.
            assertEquals(links[i], shadowOf((WebView) page.getView().findViewById(pages[i][1])).getLastLoadedUrl());
            click(page, pages[i][2]);
            // Back must return to the profile screen each time so the next entry can be tapped.
            assertTrue(shown(main.get()) instanceof ProfileFragment);
        }
    }

    /** Waits until the sign-in screen is opened, and checks that it was opened once only. */
    private void awaitSignInOpenedOnce() throws InterruptedException {
        // awaitStarted returns the next started activity; after a further second of idle time no
        // other start may follow, so a second sign-in launch fails the test.
        assertEquals(InitActivity.class.getName(), TestBackend.awaitStarted().getComponent().getClassName());
        TestBackend.idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deleteAccountOnlyOnceTheConfirmationIsTyped() throws Exception {
        openProfile();
        String session = services.preferences.getString("access_token", null);
        click(shown(main.get()), R.id.profileDelete);
        Fragment confirm = dialog(main.get());
        // A tap before the confirmation is typed reaches no server: the session still answers 200.
        click(confirm, R.id.deleteAccountPositiveButton);
        assertEquals(200, statusWith(session));

        // The typed text equals the placeholder string, which is what unlocks the delete.
        type(confirm, R.id.deleteAccountConfirmEditText, app.getString(R.string.OPTIONS_APP_DELETE_PLACEHOLDER));
        click(confirm, R.id.deleteAccountPositiveButton);
        awaitSignInOpenedOnce();
        // The old token now gets 401, and both the local token and the cached profile are cleared.
        assertEquals(401, statusWith(session));
        assertNull(services.preferences.getString("access_token", null));
        assertNull(services.userManager.getCachedProfile());
    }

    @Test
    public void logOutEndsTheSessionOnTheServerAndOpensSignInOnce() throws Exception {
        openProfile();
        String session = services.preferences.getString("access_token", null);
        click(shown(main.get()), R.id.profileLogout);
        // The positive button of the log-out dialog confirms.
        click(dialog(main.get()), R.id.genericDialogPositiveButton);

        awaitSignInOpenedOnce();
        assertEquals(401, statusWith(session));
        assertNull(services.preferences.getString("access_token", null));
        assertNull(services.userManager.getCachedProfile());
    }
}
