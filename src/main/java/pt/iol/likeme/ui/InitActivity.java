/*
 * Serves as the sign-in entry screen. It shows AuthFragment in portrait and can open an error
 * dialog when launched with a locked or invalid extra. On each resume it reloads settings and
 * posts LoggedEvent when stored credentials and a completed cached profile exist. Event-bus
 * subscribers turn auth errors, network failures, settings updates and update requests into
 * GenericDialogFragment dialogs, toasts or store launches; the dialogAction argument names what
 * the dialog does. Texts come from configCache by key, with the string resource of the same name
 * as fallback.
 */
package pt.iol.likeme.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.auth.fragments.AuthFragment;
import pt.iol.likeme.ui.auth.session.AuthGenericAccessDeniedEvent;
import pt.iol.likeme.ui.auth.session.AuthGenericAccessLockedEvent;
import pt.iol.likeme.ui.auth.session.AuthRequestErrorEvent;
import pt.iol.likeme.ui.auth.session.LoggedEvent;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.AppUpdateRequiredEvent;
import pt.iol.likeme.ui.base.support.FragmentChangeEvent;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.base.support.RetrofitIOExceptionEvent;
import pt.iol.likeme.ui.base.support.SettingsUpdateEvent;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.base.support.UpdateFragmentSettingsEvent;
import pt.iol.likeme.ui.utils.AppVersion;
import pt.iol.likeme.ui.utils.ContentText;

public class InitActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AuthFragment newFragment = new AuthFragment();
        this.setContentView(R.layout.activity_init);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.initActivityContentFrame, newFragment).commit();

        if(getIntent()!=null) {
            // Only one dialog can open: locked is checked first, so an intent with both locked and
            // invalid set shows the locked-user text.
            if(getIntent().getBooleanExtra("locked", false)) {
                Bundle args = new Bundle();
                args.putString("dialogTitle",ContentText.getTextOrDefault(configCache, "GENERIC_ERROR_TITLE", getResources().getString(R.string.GENERIC_ERROR_TITLE)));
                args.putString("dialogText", ContentText.getTextOrDefault(configCache, "GENERIC_USER_LOCKED", getResources().getString(R.string.GENERIC_USER_LOCKED)));
                args.putString("dialogAction", "dismissAction");
                args.putBoolean("dialogHideNegativeButton", true);
                DialogFragment newDialog = new GenericDialogFragment();
                newDialog.setArguments(args);
                newDialog.show(getSupportFragmentManager(), "dialogFragment");
            } else if(getIntent().getBooleanExtra("invalid", false)) {
                // Same single-action dialog as the locked branch, but with the invalid-session
                // text.
                Bundle args = new Bundle();
                args.putString("dialogTitle",ContentText.getTextOrDefault(configCache, "GENERIC_ERROR_TITLE", getResources().getString(R.string.GENERIC_ERROR_TITLE)));
                args.putString("dialogText", ContentText.getTextOrDefault(configCache, "INVALID_SESSION", getResources().getString(R.string.INVALID_SESSION)));
                args.putString("dialogAction", "dismissAction");
                args.putBoolean("dialogHideNegativeButton", true);
                DialogFragment newDialog = new GenericDialogFragment();
                newDialog.setArguments(args);
                newDialog.show(getSupportFragmentManager(), "dialogFragment");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings reload on every resume, not only on first creation, so returning to this screen
        // refreshes them.
        this.configCache.loadSettings();
        // Example: username, access_token and refresh_token all stored, but a cached profile whose
        // completed is false, posts nothing and keeps the user on the auth screen.
        User user = userManager.getCachedProfile();
        //with stored tokens and a completed user, go on as logged in
        if(preferences.getString("username", null)!=null && preferences.getString("access_token", null)!=null && preferences.getString("refresh_token",null)!=null && user != null && user.completed) {
            // Handled by onLogged in this activity.
            eventBus.post(new LoggedEvent());
        }

    }

    @Override
    protected final int getContentFrameId(){
        // Gives BaseActivity initActivityContainer, which is a different id from
        // initActivityContentFrame, where onCreate placed AuthFragment.
        return R.id.initActivityContainer;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @Subscribe
    public void onFragmentChangeEvent(FragmentChangeEvent event) {
        super.onFragmentChangeEvent(event);
    }

    @Subscribe
    public void onAuthRequestErrorEvent(AuthRequestErrorEvent event)
    {
            // A lost connection takes precedence: the network dialog with wifiSettingsAction is
            // shown, and the method returns without reading event.error.
            if(isNetworkUnavailable()) {
                Bundle args = new Bundle();
                args.putString("dialogTitle",ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE", getResources().getString(R.string.NETWORK_UNAVAILABLE)));
                args.putString("dialogText", ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE_MESSAGE", getResources().getString(R.string.NETWORK_UNAVAILABLE_MESSAGE)));
                args.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE_SETTINGS", getResources().getString(R.string.NETWORK_UNAVAILABLE_SETTINGS)));
                args.putString("dialogAction", "wifiSettingsAction");
                DialogFragment newDialog = new GenericDialogFragment();
                newDialog.setArguments(args);
                // The dialog is shown only when a fragment manager is returned.
                if(getSupportFragmentManager()!=null){
                    newDialog.show(getSupportFragmentManager(), "dialogFragment");
                }
                return;
            }
        String text = ContentText.getTextOrDefault(configCache, "REGISTER_GENERIC_ERROR", getResources().getString(R.string.REGISTER_GENERIC_ERROR));
        // event.error is dereferenced here, so it must be non-null. Only invalid_credentials picks
        // the login error text; any other value keeps the generic registration text.
        if(event.error.equals("invalid_credentials")) {
            text = ContentText.getTextOrDefault(configCache, "LOGIN_ERROR", getResources().getString(R.string.LOGIN_ERROR));
        }
        Bundle args = new Bundle();
        args.putString("dialogTitle",ContentText.getTextOrDefault(configCache, "GENERIC_ERROR_TITLE", getResources().getString(R.string.GENERIC_ERROR_TITLE)));
        args.putString("dialogText", text);
        args.putString("dialogAction", "dismissAction");
        args.putBoolean("dialogHideNegativeButton", true);
        DialogFragment newDialog = new GenericDialogFragment();
        newDialog.setArguments(args);
        if(getSupportFragmentManager()!=null){
            newDialog.show(getSupportFragmentManager(), "dialogFragment");
        }
    }

    @Subscribe
    public void onAuthGenericAccessLockedEvent(AuthGenericAccessLockedEvent event)
    {
        // Shows the same locked-user dialog that onCreate opens for the locked extra.
        Bundle args = new Bundle();
        args.putString("dialogTitle",ContentText.getTextOrDefault(configCache, "GENERIC_ERROR_TITLE", getResources().getString(R.string.GENERIC_ERROR_TITLE)));
        args.putString("dialogText", ContentText.getTextOrDefault(configCache, "GENERIC_USER_LOCKED", getResources().getString(R.string.GENERIC_USER_LOCKED)));
        args.putString("dialogAction", "dismissAction");
        args.putBoolean("dialogHideNegativeButton", true);
        DialogFragment newDialog = new GenericDialogFragment();
        newDialog.setArguments(args);
        newDialog.show(getSupportFragmentManager(), "dialogFragment");
    }

    @Subscribe
    public void onAuthGenericAccessDeniedEvent(AuthGenericAccessDeniedEvent event)
    {
        // Access denied is reported with a long toast only, using the generic registration error
        // text.
        Toast.makeText(this, ContentText.getTextOrDefault(configCache, "REGISTER_GENERIC_ERROR", getResources().getString(R.string.REGISTER_GENERIC_ERROR)), Toast.LENGTH_LONG).show();
    }


    @Override
    @Subscribe
    public void onLogged(LoggedEvent loggedEvent)
    {
        super.onLogged(loggedEvent);
    }


    @Override
    @Subscribe
    public void onShowProgressDialog(ShowProgressDialogEvent showProgressDialogEvent) {
        super.onShowProgressDialog(showProgressDialogEvent);
    }

    @Override
    @Subscribe
    public void onHideProgressDialog(HideProgressDialogEvent hideProgressDialogEvent) {
        super.onHideProgressDialog(hideProgressDialogEvent);
    }

    @Subscribe
    public void onAppUpdateRequiredEvent(AppUpdateRequiredEvent event)

    {
        final String appPackageName = this.getPackageName(); // getPackageName() from Context or Activity object
        // Opens the store app through the market scheme first; if no activity can handle that, the
        // store web page for the same package id is opened instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Subscribe
    public void onUpdateSettingsEvent(SettingsUpdateEvent event)
    {
        final AppConfig settings = event.settings;
        // The minimum and latest server versions and the running version are all wrapped in
        // AppVersion so that compareVersions does the ordering.
        final AppVersion minVersion = new AppVersion(settings.androidMinVersion);
        final AppVersion version = new AppVersion(settings.androidVersion);
        // The running version is the fixed string 1.2.0, not read from the installed package.
        final AppVersion appVersion = new AppVersion("1.2.0");


        //make update dialog
        if(version.compareVersions(appVersion)==1) {
            Bundle args = new Bundle();
            // This dialog is reached only when comparing the server version with 1.2.0 returns
            // exactly 1. The inner comparison with the minimum version then picks the required or
            // the recommended variant, and each variant passes its own dialogAction.
            if(minVersion.compareVersions(appVersion)==1) {
                args.putString("dialogTitle",ContentText.getTextOrDefault(configCache, "UPDATE_REQUIRED_LABEL", getResources().getString(R.string.UPDATE_REQUIRED_LABEL)));
                args.putString("dialogText", ContentText.getTextOrDefault(configCache, "UPDATE_REQUIRED_TEXT", getResources().getString(R.string.UPDATE_REQUIRED_TEXT)));
                args.putString("dialogAction", "updateRequired");
            } else {
                args.putString("dialogTitle",ContentText.getTextOrDefault(configCache, "UPDATE_RECOMMENDED_LABEL", getResources().getString(R.string.UPDATE_RECOMMENDED_LABEL)));
                args.putString("dialogText", ContentText.getTextOrDefault(configCache, "UPDATE_RECOMMENDED_TEXT", getResources().getString(R.string.UPDATE_RECOMMENDED_TEXT)));
                args.putString("dialogAction", "updateRecommended");
            }
            // Both variants share this positive button text, and neither sets
            // dialogHideNegativeButton, unlike the error dialogs here.
            args.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "UPDATE_APP", getResources().getString(R.string.UPDATE_APP)));

            DialogFragment newDialog = new GenericDialogFragment();
            newDialog.setArguments(args);
            newDialog.show(getSupportFragmentManager(), "dialogFragment");
        }
        // Posted for every settings event, whether or not an update dialog was shown.
        eventBus.post(new UpdateFragmentSettingsEvent());
        //update the texts when the server has a newer tokens version
        if(Integer.parseInt(settings.appTokensVersion) > Integer.parseInt("1")) {
            // Integer.parseInt throws NumberFormatException for a non-numeric appTokensVersion.
            // Example: appTokensVersion 3 exceeds 1, so tokens are reloaded with 1 passed in; 1 or
            // 0 leaves them alone.
            configCache.loadTokens("1");
        }

    }

    @Subscribe
    public void onRetrofitIOExceptionEvent(RetrofitIOExceptionEvent event)
    {
        // Only a missing connection produces a dialog; any other IO failure goes unreported here.
        if(this.isNetworkUnavailable()) {
            // show() throws IllegalStateException when called after the activity has saved its
            // state; the dialog is then skipped and the error logged.
            try {
            Bundle args = new Bundle();
                args.putString("dialogTitle", ContentText.getTextOrDefault(this.configCache, "NETWORK_UNAVAILABLE", getResources().getString(R.string.NETWORK_UNAVAILABLE)));
                args.putString("dialogText", ContentText.getTextOrDefault(this.configCache, "NETWORK_UNAVAILABLE_MESSAGE", getResources().getString(R.string.NETWORK_UNAVAILABLE_MESSAGE)));
                args.putString("dialogPositiveText", ContentText.getTextOrDefault(this.configCache, "NETWORK_UNAVAILABLE_SETTINGS", getResources().getString(R.string.NETWORK_UNAVAILABLE_SETTINGS)));
                args.putString("dialogAction", "wifiSettingsAction");
                DialogFragment newDialog = new GenericDialogFragment();
                newDialog.setArguments(args);
                newDialog.show(getSupportFragmentManager(), "dialogFragment");
            } catch(IllegalStateException e) {
                Log.e("Like Me", "InitActivity RetrofitIOExceptionEvent IllegalStateException", e);
            }
        }
    }

}
