/*
 * Home-screen activity that puts HomeFragment in the logged content frame when it is created.
 * Every other behaviour comes from BaseActivity; each override here only delegates to the base
 * method and repeats its @Subscribe annotation.
 */
package pt.iol.likeme.ui;

import android.os.Bundle;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.base.support.FragmentChangeEvent;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.home.fragments.HomeFragment;
import pt.iol.likeme.ui.profile.events.LogoutEvent;

public class MainActivity2 extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The same container that getContentFrameId returns, so a later FragmentChangeEvent
        // replaces HomeFragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.loggedContentFrame, new HomeFragment())
                .commit();
    }

    /**
     * Only delegates; the base method runs the transaction.
     */
    @Override
    @Subscribe
    public void onFragmentChangeEvent(FragmentChangeEvent fragmentChangeEvent) {
        super.onFragmentChangeEvent(fragmentChangeEvent);
    }

    @Override
    @Subscribe
    public void onLogout(LogoutEvent event) {
        super.onLogout(event);
    }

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

    @Override
    protected int getContentFrameId() {
        return R.id.loggedContentFrame;
    }
}
