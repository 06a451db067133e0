package pt.iol.likeme.ui;

import android.os.Bundle;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.base.support.EmptyMarker;
import pt.iol.likeme.ui.base.support.FragmentAnimator;
import pt.iol.likeme.ui.base.support.IntPair;
import pt.iol.likeme.ui.home.fragments.HomeFragment;
import pt.iol.likeme.ui.profile.events.ProfileActionEvent;

/**
 * Logged-in host that starts on HomeFragment. Fragment changes go into loggedContentFrame, the
 * same frame used for the initial fragment.
 */
public class MainActivity2 extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.loggedContentFrame, new HomeFragment())
                .commit();
    }

    @Override
    @Subscribe
    public void onFragmentChangeEvent(FragmentAnimator fragmentAnimatorEvent) {
        super.onFragmentChangeEvent(fragmentAnimatorEvent);
    }

    @Override
    @Subscribe
    public void onLogout(ProfileActionEvent event) {
        super.onLogout(event);
    }

    @Override
    @Subscribe
    public void onShowProgressDialog(IntPair isIntPair) {
        super.onShowProgressDialog(isIntPair);
    }

    @Override
    @Subscribe
    public void onHideProgressDialog(EmptyMarker emptyMarker) {
        super.onHideProgressDialog(emptyMarker);
    }

    @Override
    protected int getContentFrameId() {
        return R.id.loggedContentFrame;
    }
}
