/*
 * Launches the app from its launcher intent and checks where the splash screen goes. With no
 * stored session it goes to InitActivity with the sign-in screen, and after an account has signed
 * in it goes to MainActivity with the home list. launch returns the intent the splash started,
 * which each test then builds into the next activity.
 */
package pt.iol.likeme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.iol.likeme.R;
import pt.iol.likeme.TestBackend;
import pt.iol.likeme.repository.Services;
import pt.iol.likeme.ui.auth.fragments.AuthFragment;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.home.fragments.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void startBackend() throws Exception {
        TestBackend.start();
    }

    private Intent launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Building SplashScreenActivity with the package's launch intent mirrors a tap on the app
        // icon.
        Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        // Two seconds of clock time let the splash move on to its next screen before the started
        // intent is read.
        TestBackend.idleFor(Duration.ofMillis(2000));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withoutSessionTheSplashOpensTheSignInTour() {
        Intent next = launch();
        assertEquals(InitActivity.class.getName(), next.getComponent().getClassName());

        InitActivity init = Robolectric.buildActivity(InitActivity.class, next).setup().get();
        TestBackend.print(init);
        assertTrue(init.getSupportFragmentManager().findFragmentById(R.id.initActivityContentFrame) instanceof AuthFragment);
    }

    @Test
    public void withStoredSessionTheSplashOpensHome() throws Exception {
        // Signing in first leaves a stored session for the splash to find.
        BaseFragment services = Services.signedIn("ana.sousa", "segredo1");

        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        ListView homeList = main.get().findViewById(R.id.homeList);
        // Waits until the home list has an adapter with more than one row before the fragment is
        // checked.
        TestBackend.await(() -> homeList.getAdapter() != null && homeList.getAdapter().getCount() > 1);
        TestBackend.print(main.get());
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame) instanceof HomeFragment);
    }
}
