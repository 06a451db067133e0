/*
 * Base class for the app's activities that react to events from a shared EventBus. onCreate has
 * the application component inject the dependencies, and the activity is registered on the bus
 * only between onResume and onPause, so only a resumed activity handles fragment swaps, logout and
 * login redirects, and progress dialog events. Each subclass supplies the container id where
 * onFragmentChangeEvent places fragments, and setContentView binds ButterKnife views for every
 * subclass.
 */
package pt.iol.likeme.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.AppApplication;
import pt.iol.likeme.error.ErrorAction;
import pt.iol.likeme.repository.ConfigCache;
import pt.iol.likeme.repository.PushTokenManager;
import pt.iol.likeme.repository.RemoteJsonService;
import pt.iol.likeme.repository.RemoteUrlService;
import pt.iol.likeme.repository.UserManager;
import pt.iol.likeme.ui.auth.session.LoggedEvent;
import pt.iol.likeme.ui.base.support.FragmentChangeEvent;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.profile.events.LogoutEvent;

public abstract class BaseActivity extends RxFragmentActivity {

    /**
     * Apart from analytics and progressDialog, nothing in this class assigns these public fields,
     * so they rely on the inject call in onCreate and must not be read before super.onCreate runs.
     */
    public Gson gson;
    public SoundPool soundPool;
    public ErrorAction errorAction;
    public UserManager userManager;
    public ConfigCache configCache;
    public SharedPreferences preferences;
    public EventBus eventBus;
    public PushTokenManager pushTokenManager;
    public RemoteUrlService remoteUrlService;
    public RemoteJsonService remoteJsonService;
    public FirebaseAnalytics analytics;
    public Navigator navigator;

    /**
     * Container view that onFragmentChangeEvent replaces; it must exist in the layout the subclass
     * sets with setContentView.
     */
    protected abstract int getContentFrameId();
    /**
     * Holds at most one dialog at a time; it is null whenever no dialog is showing.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppApplication) getApplication()).appComponent.inject(this);
        analytics = FirebaseAnalytics.getInstance(this);
        // Removing the window background leaves the layout to paint the whole screen.
        getWindow().setBackgroundDrawable(null);
        progressDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check keeps a second onResume from registering twice, which EventBus rejects with an
        // exception.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops event delivery as soon as the activity leaves
        // the foreground.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still on screen is dismissed here so it does not outlive the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment manager can throw IllegalStateException on back once state is saved; the
        // exception is logged and the back press is dropped instead of crashing.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            Log.e("Like Me", "BaseActivity onBackPressed IllegalStateException", e);
        }
    }

    @Subscribe
    public void onFragmentChangeEvent(FragmentChangeEvent fragmentChangeEvent) {
        // Replaces whatever fragment is in the content frame. Animations, a tagged back stack
        // entry and state-loss commits are each optional flags on the event.
        // executePendingTransactions runs the transaction at once, so the new fragment is attached
        // before the handler returns.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fragmentChangeEvent.animated) {
            fragmentTransaction.setCustomAnimations(fragmentChangeEvent.openEnterAnim, fragmentChangeEvent.openExitAnim, fragmentChangeEvent.closeEnterAnim, fragmentChangeEvent.closeExitAnim);
        }
        fragmentTransaction.replace(getContentFrameId(), fragmentChangeEvent.fragment);
        if (fragmentChangeEvent.addToBackStack) {
            fragmentTransaction.addToBackStack(fragmentChangeEvent.tag);
        }
        if (fragmentChangeEvent.allowStateLoss) {
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            fragmentTransaction.commit();
        }
        getSupportFragmentManager().executePendingTransactions();
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        Intent intent = new Intent(BaseActivity.this, InitActivity.class);
        // With CLEAR_TOP, an InitActivity already in the task is brought forward and the
        // activities above it are finished. This activity is not finished here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Subscribe
    public void onLogged(LoggedEvent event) {
        // This activity is finished before MainActivity starts, so it does not stay under it.
        BaseActivity.this.finish();
        Intent intent = new Intent(BaseActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Subscribe
    public void onShowProgressDialog(ShowProgressDialogEvent event) {
        // Any dialog already shown is dismissed first, so at most one exists. event.messageId must
        // be a string resource id. The dialog is indeterminate and cannot be cancelled.
        onHideProgressDialog(new HideProgressDialogEvent());

        progressDialog = ProgressDialog.show(BaseActivity.this, "", getResources().getString(event.messageId), true, false, null);
    }

    @Subscribe
    public void onHideProgressDialog(HideProgressDialogEvent event) {
        // Repeated calls are harmless, because the field is nulled after the dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    /**
     * Returns true when there is no active network or it is not CONNECTED. If the
     * ConnectivityManager cannot be obtained, it returns false and the network counts as
     * available.
     */
    public final boolean isNetworkUnavailable() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork == null || activeNetwork.getState() != NetworkInfo.State.CONNECTED;
        }
        return false;
    }
}
