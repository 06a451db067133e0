package pt.iol.likeme.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.auth.session.LoggedEvent;
import pt.iol.likeme.ui.profile.events.LogoutEvent;

/**
 * Portrait splash screen. 2000 ms after each resume, it routes either to MainActivity or to
 * InitActivity.
 */
public class SplashScreenActivity extends BaseActivity {

    @Override
    protected final int getContentFrameId() {
        return R.id.splashScreenContainer;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    public void onResume() {
        super.onResume();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                User user = userManager.getCachedProfile();
                // LoggedEvent requires all three stored tokens and a completed cached profile. If
                // any one is missing, LogoutEvent is posted, and the base onLogout handler
                // then opens InitActivity.
                if (  preferences.getString("username", null) != null &&
                        preferences.getString("access_token", null) != null &&
                        preferences.getString("refresh_token", null) != null &&
                        user != null && user.completed) {
                    eventBus.post(new LoggedEvent());
                } else {
                    eventBus.post(new LogoutEvent());
                }
            }
        }, 2000);
    }

    @Override
    @Subscribe
    public void onLogout(LogoutEvent event) {
        super.onLogout(event);
        // Not left beneath the sign-in screen, as onLogged does not leave it beneath MainActivity.
        finish();
    }

    @Override
    @Subscribe
    public void onLogged(LoggedEvent event) {
        super.onLogged(event);
    }
}
