/*
 * Hosts ShowFragment in show_content_frame and passes it the two stream URLs from the launching
 * intent. Each resume warns through a dialog when the network is down and subscribes the cached
 * user's push topic. The back key is turned into a KeyDownEvent on the bus, which leaves the
 * decision about leaving to other subscribers.
 */
package pt.iol.likeme.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.FirebaseMessaging;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.show.fragments.ShowFragment;
import pt.iol.likeme.ui.show.model.KeyDownEvent;
import pt.iol.likeme.ui.utils.ContentText;

public class ShowActivity extends BaseActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Both extras are copied unchanged; a missing extra is stored as a null value.
        final Bundle params = new Bundle();
        params.putString("streamUrl", intent.getStringExtra("streamUrl"));
        params.putString("altStreamUrl", intent.getStringExtra("altStreamUrl"));

        ShowFragment fragment = new ShowFragment();
        fragment.setArguments(params);

        // The layout is set before the commit because the transaction targets show_content_frame;
        // BaseActivity's setContentView also binds ButterKnife here.
        setContentView(R.layout.show_activity);
        getSupportFragmentManager().beginTransaction()
                .replace(getContentFrameId(), fragment)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the dialog can appear again each time the activity returns
        // while offline.
        if (isNetworkUnavailable()) {
            // Showing a dialog can throw IllegalStateException once state is saved; the exception
            // is logged and no dialog is shown.
            try {
                Bundle args = new Bundle();
                args.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE", getResources().getString(R.string.NETWORK_UNAVAILABLE)));
                args.putString("dialogText", ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE_MESSAGE", getResources().getString(R.string.NETWORK_UNAVAILABLE_MESSAGE)));
                args.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE_SETTINGS", getResources().getString(R.string.NETWORK_UNAVAILABLE_SETTINGS)));
                args.putString("dialogAction", "wifiSettingsAction");
                DialogFragment dialog = new GenericDialogFragment();
                dialog.setArguments(args);
                // The tag differs from JWPlayerActivity's "dialogFragment".
                dialog.show(getSupportFragmentManager(), "noNetworkDialogFragment");
            } catch (IllegalStateException e) {
                Log.e("Like Me", "MainActivity RetrofitIOExceptionEvent IllegalStateException", e);
            }
        }

        // The per-user push topic "user-<id>" is subscribed here too. It stays subscribed on leaving,
        // as MainActivity subscribed it for the session. With no cached profile, nothing is
        // subscribed.
        User user = userManager.getCachedProfile();
        if (user != null) {
            FirebaseMessaging.getInstance().subscribeToTopic("user-" + user.id);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back never closes this activity directly. It posts a KeyDownEvent and reports
            // the key as unhandled.
            case KeyEvent.KEYCODE_BACK:
                eventBus.post(new KeyDownEvent());
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Both overrides only delegate to BaseActivity's dialog handling.
     */
    @Override
    @Subscribe
    public void onShowProgressDialog(ShowProgressDialogEvent pair) {
        super.onShowProgressDialog(pair);
    }

    @Override
    @Subscribe
    public void onHideProgressDialog(HideProgressDialogEvent emptyMarker) {
        super.onHideProgressDialog(emptyMarker);
    }

    @Override
    public final int getContentFrameId() {
        return R.id.show_content_frame;
    }
}
