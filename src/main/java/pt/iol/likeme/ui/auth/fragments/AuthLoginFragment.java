/*
 * Runs the login screen, where the user signs in with an email or username and a password.
 * onCreateView inflates the layout, binds the views through ButterKnife, sets typefaces and
 * labels, and makes the fragment the click listener for the back, login and forgot buttons. A
 * click either pops the back stack, shows a GenericDialogFragment configured through Bundle keys,
 * or posts a progress event and calls authManager. The @Subscribe methods react to events posted
 * elsewhere: they show follow-up dialogs, call authManager for password recovery, or pop the back
 * stack on login success.
 */
package pt.iol.likeme.ui.auth.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.auth.session.AuthLoginForgotPositiveEvent;
import pt.iol.likeme.ui.auth.session.AuthLoginPositiveEvent;
import pt.iol.likeme.ui.auth.session.AuthLoginSuccessEvent;
import pt.iol.likeme.ui.auth.session.AuthRequestPasswordPositiveEvent;
import pt.iol.likeme.ui.auth.session.AuthResetPassEvent;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Login screen for email or username plus password. Results are shown through
 * GenericDialogFragment or handed on via eventBus and authManager.
 */
public class AuthLoginFragment extends BaseFragment {

    /**
     * ButterKnife.bind in onCreateView assigns these fields, and they stay null until then, so
     * nothing may touch them before the view is created.
     */
    @BindView(R.id.loginBackButton) ImageView backButton;
    @BindView(R.id.loginTitle) TextView title;
    @BindView(R.id.loginEmail) EditText email;
    @BindView(R.id.loginPassword) EditText password;
    @BindView(R.id.loginButton) TextView loginButton;
    @BindView(R.id.loginForgotText) TextView loginForgotText;
    @BindView(R.id.loginForgotButton) TextView loginForgotButton;

    /**
     * Android recreates a fragment through its public no-argument constructor, so this constructor
     * must stay.
     */
    public AuthLoginFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auth_login, container, false);
        // This must run before the typeface and label calls below, because it fills every
        // @BindView field from the inflated view.
        ButterKnife.bind(this, view);
        title.setTypeface(boldTypeface);
        email.setTypeface(regularTypeface);
        password.setTypeface(regularTypeface);
        loginForgotText.setTypeface(regularTypeface);
        loginForgotButton.setTypeface(boldTypeface);
        loginButton.setTypeface(boldTypeface);

        // Each label comes from ContentText with a config key, and the bundled string resource is
        // passed as the default; the "LOGIN" key feeds both the title and the button.
        title.setText(ContentText.getTextOrDefault(configCache,"LOGIN",getResources().getString(R.string.LOGIN)));
        email.setHint(ContentText.getTextOrDefault(configCache,"EMAIL_OR_USERNAME",getResources().getString(R.string.EMAIL_OR_USERNAME)));
        password.setHint(ContentText.getTextOrDefault(configCache,"PASSWORD",getResources().getString(R.string.PASSWORD)));
        loginForgotText.setText(ContentText.getTextOrDefault(configCache,"FORGOT_PASSWORD",getResources().getString(R.string.FORGOT_PASSWORD)));
        loginForgotButton.setText(ContentText.getTextOrDefault(configCache,"CLICK_HERE",getResources().getString(R.string.CLICK_HERE)));
        loginButton.setText(ContentText.getTextOrDefault(configCache,"LOGIN",getResources().getString(R.string.LOGIN)));

        // The fragment itself receives these clicks, and onClick routes them by view id.
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginForgotButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pageview is logged on every onResume, not only when the fragment is first created.
        AnalyticsTracker.trackPageview(analytics, getActivity(), "LoginEmail");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The switch compares against the three layout ids registered above; any other id falls
        // through and nothing happens.
        switch (view.getId()){
            case R.id.loginBackButton: {
                // getFragmentManager() can be null once the fragment is detached, so a late click
                // does nothing instead of crashing.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
                break;
            }
            case R.id.loginButton: {
                AnalyticsTracker.trackEvent(analytics, "LoginEmail", "loginEmail");
                // TextUtils.isEmpty only rejects null or zero-length text, so a field holding only
                // spaces passes this check and is sent as typed.
                if(TextUtils.isEmpty(email.getText()) || TextUtils.isEmpty(password.getText())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache,"CANT_LOGIN",getResources().getString(R.string.CANT_LOGIN)));
                    bundle.putString("dialogText", ContentText.getTextOrDefault(configCache,"FILL_FIELDS",getResources().getString(R.string.FILL_FIELDS)));
                    // The dialog has a single button. The break below leaves onClick without
                    // posting progress or starting a login.
                    bundle.putString("dialogAction","dismissAction");
                    bundle.putBoolean("dialogHideNegativeButton",true);
                    DialogFragment dialog = new GenericDialogFragment();
                    dialog.setArguments(bundle);
                    // A dialog needs an attached activity's fragment manager; if the fragment is
                    // detached, the dialog is skipped silently.
                    if(getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                        dialog.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                    }
                    break;
                }

                // The progress event is posted before loginWithPassword starts. Both its arguments
                // are the same LOGGING_IN string id.
                eventBus.post(new ShowProgressDialogEvent(R.string.LOGGING_IN,R.string.LOGGING_IN));
                // Both values are passed untrimmed, and the first one may be an email or a
                // username, as the field's hint says.
                authManager.loginWithPassword(email.getText().toString(),password.getText().toString());
                break;
            }
            case R.id.loginForgotButton: {
                AnalyticsTracker.trackEvent(analytics, "LoginEmail", "forgetPassword");
                // Appending a space makes the help text and the mail text read as one sentence in
                // the dialog body.
                String text1 = ContentText.getTextOrDefault(configCache,"FORGOT_PASSWORD_HELP",getResources().getString(R.string.FORGOT_PASSWORD_HELP)) + ' ';
                String text2 = ContentText.getTextOrDefault(configCache,"FORGOT_PASSWORD_MAIL",getResources().getString(R.string.FORGOT_PASSWORD_MAIL));
                Bundle bundle = new Bundle();
                bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache,"FORGOT_PASSWORD",getResources().getString(R.string.FORGOT_PASSWORD)));
                bundle.putString("dialogText", text1+text2);
                bundle.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache,"SEND",getResources().getString(R.string.SEND)));
                // This dialog asks for a text field and offers a SEND button. It carries the
                // authRequestPasswordAction action key.
                bundle.putBoolean("dialogShowEditText",true);
                bundle.putString("dialogAction","authRequestPasswordAction");
                DialogFragment dialog = new GenericDialogFragment();
                dialog.setArguments(bundle);
                // Same guard as the empty-field dialog: without an activity, the dialog is not
                // shown.
                if(getActivity() != null && getActivity().getSupportFragmentManager() != null) dialog.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                break;
            }
        }
    }

    /**
     * EventBus picks handlers by parameter type, so this runs for every AuthResetPassEvent posted
     * while subscribed, whatever the method is called.
     */
    @Subscribe
    public void onAuthResetPassEvent(AuthResetPassEvent e) {
        // This dialog asks for both a text field and a password field, and tags itself with the
        // authLoginForgotAction key.
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache,"FORGOT_PASSWORD_NEW_PASSWORD",getResources().getString(R.string.FORGOT_PASSWORD_NEW_PASSWORD)));
        bundle.putString("dialogText", ContentText.getTextOrDefault(configCache,"FORGOT_PASSWORD_MAIL_SENT",getResources().getString(R.string.FORGOT_PASSWORD_MAIL_SENT)));
        bundle.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache,"SEND",getResources().getString(R.string.SEND)));
        bundle.putBoolean("dialogShowEditText",true);
        bundle.putBoolean("dialogShowPassEditText",true);
        bundle.putString("dialogAction","authLoginForgotAction");
        DialogFragment dialog = new GenericDialogFragment();
        dialog.setArguments(bundle);
        if(getActivity() != null && getActivity().getSupportFragmentManager() != null) dialog.show(getActivity().getSupportFragmentManager(), "dialogFragment");

    }

    @Subscribe
    public void onAuthLoginSuccessEvent(AuthLoginSuccessEvent e) {
        // Popping the back stack on success closes this screen and returns to the fragment below
        // it.
        if(getFragmentManager() != null) getFragmentManager().popBackStack();
    }

    @Subscribe
    public void onAuthLoginPositiveEvent(AuthLoginPositiveEvent e) {
        // Despite the event's name, this dialog shows the registration error title and message
        // with a single button.
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache,"REGISTER_ERROR",getResources().getString(R.string.REGISTER_ERROR)));
        bundle.putString("dialogText", ContentText.getTextOrDefault(configCache,"REGISTER_ERROR_MESSAGE",getResources().getString(R.string.REGISTER_ERROR_MESSAGE)));
        bundle.putString("dialogAction","dismissAction");
        bundle.putBoolean("dialogHideNegativeButton",true);
        DialogFragment dialog = new GenericDialogFragment();
        dialog.setArguments(bundle);
        if(getActivity() != null && getActivity().getSupportFragmentManager() != null) dialog.show(getActivity().getSupportFragmentManager(), "dialogFragment");
    }

    /**
     * e.email is passed on unchanged, with no emptiness check here.
     */
    @Subscribe
    public void onAuthRequestPasswordPositiveEvent(AuthRequestPasswordPositiveEvent e) {
        AnalyticsTracker.trackEvent(analytics, "LoginEmail", "resetPassword");
        authManager.requestPasswordReset(e.email);
    }

    @Subscribe
    public void onAuthLoginForgotPositive(AuthLoginForgotPositiveEvent e) {
        // Shows the same LOGGING_IN progress as the login button, then passes the event's username
        // and new password to resetPassword.
        eventBus.post(new ShowProgressDialogEvent(R.string.LOGGING_IN,R.string.LOGGING_IN));
        authManager.resetPassword(e.username,e.password);
    }
}
