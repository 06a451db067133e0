/*
 * Shared helper for the app's Robolectric tests. start resets process-wide state and launches a
 * fresh stub server. idle, idleFor, await and awaitStarted move the main looper so the app's
 * asynchronous calls and delayed work complete. The single server sits in a static field, so each
 * start stops the one before it. print walks an activity's decor view and writes the visible views
 * with an id or text to standard output.
 */
package pt.iol.likeme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import stub.backend.StubServer;

/**
 * For tests: the stub backend, started fresh where the app's api_base_url setting points, and the
 * main looper run while the app's calls come back.
 */
public final class TestBackend {
    /**
     * The server from the latest start; it stays null until the first call.
     */
    private static StubServer server;

    private TestBackend() {
    }

    public static StubServer start() throws Exception {
        // Stopping the earlier server frees its port, which the new one takes again because both
        // read the same setting.
        if (server != null) {
            server.stop();
        }
        // Calls an earlier test left running on the io threads must not reach this test's server,
        // and Picasso.get()'s instance (one per process) is made anew, as a new process would.
        Schedulers.shutdown();
        Schedulers.start();
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // Frames follow the app's clock: an endless spinner animation then asks for one frame
        // after another only as the clock goes on, and the looper still hands on the answers.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // The platform creates the content providers the manifest declares when the app starts;
        // Robolectric creates them on first use only, and the Facebook SDK needs its own at start.
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // The app sends the device id with every call, as a device has one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
        // The port comes from the app's configured base URL, so the app's calls reach this server
        // unchanged. Uri.getPort returns -1 when the URL names no port.
        server = StubServer.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
        return server;
    }

    /** Prints what the screen holds: each shown view with its id, and its text if it has one. */
    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        // The decor view is measured at exactly 1080 pixels wide and at most 5000 tall, then laid
        // out, so every view has a size even when no frame has run.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        print(root, "");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top eight bits equal 0x7f are looked up by resource name. Every other id,
        // and no id, gives an empty string.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither id nor text is not printed, but its children are still visited.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are indented one more step only under a parent with a named id. Under
                // any other parent they keep the parent's indent.
                print(((ViewGroup) view).getChildAt(i), id.isEmpty() ? indent : indent + "  ");
            }
        }
    }

    /** Runs the main looper through what is due, and the next frame, as frames follow the app's clock. */
    public static void idle() {
        idleFor(ShadowChoreographer.getFrameDelay());
    }

    /**
     * Runs the app's clock on by this much, a frame at a time: what a frame holds back (work queued
     * behind a layout) runs in its turn, and what comes due in between runs at its time.
     */
    public static void idleFor(Duration time) {
        long frame = ShadowChoreographer.getFrameDelay().toMillis();
        // Example: with a 10 ms frame delay, idleFor of 25 ms runs the looper for 10, then 10,
        // then 5 ms. A duration of zero or less runs nothing.
        for (long left = time.toMillis(); left > 0; left -= frame) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, frame)));
        }
    }

    /** Waits until the app starts an activity, and takes the intent it started. */
    public static Intent awaitStarted() throws InterruptedException {
        // Peeking leaves the intent queued while waiting. getNextStartedActivity then removes it,
        // so each started activity is returned only once.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs the main looper until done holds, for at most ten seconds; the app's clock goes on as
     * the wait does, so work the app (or a library) delays comes due.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The ten-second limit is measured in real time, not on the looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the app's clock 10 ms and sleeps 10 ms of real time so background
            // threads can post their results. The condition is checked before the first round, so
            // a condition that already holds returns at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
