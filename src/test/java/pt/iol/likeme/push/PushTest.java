/*
 * Tests the app's push path under Robolectric: token registration with the stub server, topic
 * subscriptions, and how incoming messages become a dialog, an event bus post or a change in live
 * show state. Before every test, LocalBroadcastManager's singleton is reset, a new stub server is
 * started and a user is signed in. deliver hands a message to MyFirebaseMessagingService on a
 * separate thread. runRegistrationService runs the intent service the app started, directly.
 * installPlayServices adds the Play services and Play Store packages with a matching signature and
 * version.
 */
package pt.iol.likeme.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.iol.likeme.TestBackend;
import pt.iol.likeme.repository.Services;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.ShowActivity;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.community.events.KeyValuePair;
import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Robolectric's application for the current test; tests read its package manager and its queue
     * of started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private BaseFragment services;

    @Before
    public void signIn() throws Exception {
        // Each test has an application of its own; LocalBroadcastManager keeps the first it is given.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        server = TestBackend.start();
        // The stub server is started first so that sign-in has a backend. The returned object
        // gives the tests preferences, the event bus and the stores.
        services = Services.signedIn("ana.sousa", "segredo1");
    }

    /** A bus subscriber standing for the open chat. */
    public static class Chat {
        final List<KeyValuePair> messages = new ArrayList<>();

        @Subscribe
        public void onMessage(KeyValuePair message) {
            // Each posted KeyValuePair is kept in arrival order, so the first message is at index
            // 0.
            messages.add(message);
        }
    }

    /** Hands the message to the app's push service on a worker thread, as the platform does. */
    private void deliver(String from, Map<String, String> data, String notification) throws InterruptedException {
        // A new service instance is created and run through its lifecycle for each delivery.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        RemoteMessage message = new RemoteMessage(from, data, notification == null ? null : new RemoteMessage.Notification(notification));
        Thread worker = new Thread(() -> assertTrue(FirebaseMessaging.deliverMessage(service, message)));
        worker.start();
        // join waits for the worker, so the service's handling on that thread has finished before
        // deliver returns. Work it posted to the main looper still needs idling.
        worker.join();
    }

    /**
     * The device has Play services and the Play Store, current and signed with Google's
     * certificate (the one the Play services library checks them against).
     */
    private void installPlayServices() throws Exception {
        Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        certificates.setAccessible(true);
        Object google = ((Object[]) certificates.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        // Both packages get the same signature and the library's own version code, and are
        // enabled, so neither is reported as missing, outdated or disabled.
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {new Signature((byte[]) bytes.invoke(google))};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /** Runs the registration service the app asked for, as the platform does. */
    private void runRegistrationService() {
        // (The Facebook SDK also asks Play services for the advertising id.)
        Intent intent = shadowOf(app).getNextStartedService();
        // Started services with no component are skipped until the app's own one is found. If none
        // is queued, getNextStartedService returns null and the loop throws NullPointerException,
        // failing the test.
        while (intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedService();
        }
        assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called synchronously on the test thread rather than on the service's
        // worker thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void aNewTokenReachesTheServerOnceAndTheUserTopicIsSubscribed() throws Exception {
        installPlayServices();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity's setup starts the registration service, and it is run here before anything
        // else.
        runRegistrationService();
        // The user goes to another screen and back; then the push service hands in a token.
        main.pause().resume();
        FirebaseMessaging.deliverNewToken(Robolectric.setupService(MyFirebaseMessagingService.class), "token-1");
        // The new token makes the app start registration again, which is run here.
        runRegistrationService();

        TestBackend.await(() -> !server.pushRegistrations().isEmpty());
        // After the first registration arrives, one more second of clock time lets any duplicate
        // send arrive before the list is compared.
        TestBackend.idleFor(Duration.ofSeconds(1));
        // One entry holding user id, platform and token: user u1 with token-1 gives u1 android
        // token-1.
        assertEquals(List.of("u1 android token-1"), server.pushRegistrations());
        // The per-user topic is named user- followed by the user id.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("user-u1"));
    }

    @Test
    public void aTokenRefreshedBeforeTheFirstIsSentReplacesIt() throws Exception {
        installPlayServices();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runRegistrationService();
        // While the app is away, the push service hands in a token and then a new one.
        main.pause();
        FirebaseMessaging.deliverNewToken(Robolectric.setupService(MyFirebaseMessagingService.class), "token-1");
        runRegistrationService();
        // token-2 arrives before token-1 has reached the server.
        FirebaseMessaging.deliverNewToken(Robolectric.setupService(MyFirebaseMessagingService.class), "token-2");
        runRegistrationService();
        // The app is opened again.
        Robolectric.buildActivity(MainActivity.class).setup();
        runRegistrationService();

        TestBackend.await(() -> !server.pushRegistrations().isEmpty());
        // Only token-2 is registered, and token-1 never reaches the server.
        assertEquals(List.of("u1 android token-2"), server.pushRegistrations());
    }

    @Test
    public void aNotificationShowsThePushDialogWithItsPayload() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The data carries a type and a JSON payload, and the notification body becomes the dialog
        // text.
        deliver("1234567890", Map.of("type", "post", "data", "{\"id\": \"p1\", \"title\": \"A chegada, à casa\"}"), "Nova publicação da Joana");
        // One idle lets the work posted to the main looper show the dialog.
        TestBackend.idle();

        // The dialog is found by its tag, dialogFragment. Its arguments carry the action name and
        // the text.
        GenericDialogFragment dialog = (GenericDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        assertEquals("handlePushNotification", dialog.getArguments().getString("dialogAction"));
        assertEquals("Nova publicação da Joana", dialog.getArguments().getString("dialogText"));
    }

    @Test
    public void aChatMessageIsPostedToTheOpenChat() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Chat chat = new Chat();
        // The subscriber is registered on the app's own bus so it receives what the push handler
        // posts.
        services.eventBus.register(chat);
        String payload = "{\"id\": \"d9\", \"user\": {\"id\": \"u2\"}, \"message\": \"Olá, Ana! Viste a gala?\"}";
        // Sent from the user's topic with no notification part, so it is handled as a chat message
        // rather than as a dialog.
        deliver("/topics/user-u1", Map.of("message", payload), null);
        TestBackend.await(() -> !chat.messages.isEmpty());

        // The KeyValuePair keeps the sender topic as key and the unparsed message JSON as value.
        assertEquals("/topics/user-u1", chat.messages.get(0).key);
        assertEquals(payload, chat.messages.get(0).value);
        // Unregistering stops the subscriber from receiving posts after this test.
        services.eventBus.unregister(chat);
    }

    private ActivityController<ShowActivity> openShow() {
        // The stream URL points at the stub server's media path, so the show plays the local clip.
        Intent intent = new Intent(app, ShowActivity.class).putExtra("streamUrl", server.baseUrl() + "media/clip.wav");
        return Robolectric.buildActivity(ShowActivity.class, intent).setup();
    }

    @Test
    public void aLiveMessageGoesToTheShow() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        openShow();
        // The show's producers move the show a week on.
        deliver("/topics/live", Map.of("message", "{\"date\": \"2030-06-08T21:00:00\", \"stream\": \"/media/clip.wav\"}"), null);
        // Waits until the live show state holds the date sent in the message. A null state means
        // nothing has arrived yet.
        TestBackend.await(() -> services.showStateStore.getLiveShown() != null
                && "2030-06-08T21:00:00".equals(services.showStateStore.getLiveShown().date));
    }

    @Test
    public void leavingTheShowRestoresTheUsersTopics() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The topics held with the main screen open, compared again at the end.
        Set<String> before = FirebaseMessaging.getInstance().getSubscribedTopics();
        main.pause();
        ActivityController<ShowActivity> show = openShow();
        // The main screen is stopped only after the show is set up, in the order the platform uses
        // when one activity covers another.
        main.stop();
        // Opening the show adds the live topic.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("live"));

        // Back: the show closes and the main screen comes back.
        show.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(show.get().isFinishing());
        // The lifecycle follows back navigation: the show pauses, the main screen restarts and
        // resumes, and only then is the show stopped and destroyed.
        show.pause();
        main.restart().start().resume();
        show.stop().destroy();
        // Once the show is gone, the topics must equal the saved set: live has been removed and
        // nothing else has changed.
        assertEquals(before, FirebaseMessaging.getInstance().getSubscribedTopics());
    }
}
