/*
 * Runs the registration screen for a full name, username, email and password. While the user
 * types, a ValidationWatcher on each field shows or hides that field's check icon. When the
 * register button is pressed, the same rules are checked again. If any rule fails, a dialog lists
 * every failed rule; otherwise a progress event is posted and authManager.register is called with
 * the opt-in flag that onCreate read from the arguments. The subscribed handlers close the screen
 * on AuthLoginSuccessEvent and show a toast for an invalid username.
 */
package pt.iol.likeme.ui.auth.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.auth.session.AuthInvalidUserNameEvent;
import pt.iol.likeme.ui.auth.session.AuthLoginSuccessEvent;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

public class AuthRegisterFragment extends BaseFragment {
    /**
     * Each EditText has a matching ImageView check icon that ValidationWatcher shows or hides;
     * ButterKnife.bind assigns all of these fields in onCreateView.
     */
    @BindView(R.id.registerBackButton) ImageView backButton;
    @BindView(R.id.registerTitle) TextView title;
    @BindView(R.id.registerName) EditText name;
    @BindView(R.id.registerNameCheck) ImageView nameCheck;
    @BindView(R.id.registerUsername) EditText username;
    @BindView(R.id.registerUsernameCheck) ImageView usernameCheck;
    @BindView(R.id.registerEmail) EditText email;
    @BindView(R.id.registerEmailCheck) ImageView emailCheck;
    @BindView(R.id.registerPassword) EditText password;
    @BindView(R.id.registerPasswordCheck) ImageView passwordCheck;
    @BindView(R.id.registerButton) TextView registerButton;

    /**
     * Read once in onCreate from the "isOptInChecked" argument and forwarded unchanged as the last
     * argument to authManager.register.
     */
    private boolean optInChecked = false;

    /**
     * Android recreates a fragment through its public no-argument constructor, so this constructor
     * must stay.
     */
    public AuthRegisterFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, the flag keeps its false default.
        if(getArguments() != null)
            optInChecked = getArguments().getBoolean("isOptInChecked", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auth_register, container, false);
        // Binding has to come before the typeface, hint and watcher calls, because they all use
        // the bound fields.
        ButterKnife.bind(this, view);
        title.setTypeface(boldTypeface);
        name.setTypeface(regularTypeface);
        username.setTypeface(regularTypeface);
        email.setTypeface(regularTypeface);
        password.setTypeface(regularTypeface);
        registerButton.setTypeface(boldTypeface);

        title.setText(ContentText.getTextOrDefault(configCache,"REGISTER",getResources().getString(R.string.REGISTER)));
        name.setHint(ContentText.getTextOrDefault(configCache,"REGISTER_NAME",getResources().getString(R.string.REGISTER_NAME)));
        username.setHint(ContentText.getTextOrDefault(configCache,"USERNAME",getResources().getString(R.string.USERNAME)));
        email.setHint(ContentText.getTextOrDefault(configCache,"EMAIL",getResources().getString(R.string.EMAIL)));
        password.setHint(ContentText.getTextOrDefault(configCache,"PASSWORD",getResources().getString(R.string.PASSWORD)));
        registerButton.setText(ContentText.getTextOrDefault(configCache,"REGISTER",getResources().getString(R.string.REGISTER)));

        // Each watcher keeps its own EditText and switches on that view's id, so one class covers
        // all four fields.
        name.addTextChangedListener(new ValidationWatcher(name));
        username.addTextChangedListener(new ValidationWatcher(username));
        email.addTextChangedListener(new ValidationWatcher(email));
        password.addTextChangedListener(new ValidationWatcher(password));

        backButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageview(analytics, getActivity(), "RegisterEmail");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerBackButton: {
                // getFragmentManager() is null once the fragment is detached, so a late back click
                // does nothing.
                if(getFragmentManager() != null) getFragmentManager().popBackStack();
                break;
            }
            case R.id.registerButton: {
                AnalyticsTracker.trackEvent(analytics, "RegisterEmail", "registerEmail");
                // If any field is empty, the generic error dialog appears and the detailed checks
                // are skipped; text made only of spaces counts as filled here.
                if(TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(username.getText()) || TextUtils.isEmpty(email.getText()) || TextUtils.isEmpty(password.getText())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache,"REGISTER_ERROR",getResources().getString(R.string.REGISTER_ERROR)));
                    bundle.putString("dialogText", ContentText.getTextOrDefault(configCache,"REGISTER_ERROR_MESSAGE",getResources().getString(R.string.REGISTER_ERROR_MESSAGE)));
                    bundle.putString("dialogAction","dismissAction");
                    bundle.putBoolean("dialogHideNegativeButton",true);
                    DialogFragment dialog = new GenericDialogFragment();
                    dialog.setArguments(bundle);
                    if(getActivity() != null && getActivity().getSupportFragmentManager() != null) dialog.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                } else {
                    // A full name has no digits and a non-empty part after the first space
                    boolean hasName = false;
                    // Worked examples: "Ana Silva" has no digit and a space at index 3, which
                    // leaves "Silva", so hasName is true. "Ana" has no space and "Ana 2" has a
                    // digit, so both fail. Because check is trimmed first, any space it contains
                    // is followed by a non-space character.
                    String check = name.getText().toString().trim();
                    if(!check.matches(".*\\d.*")) {
                        int spaceIndex = check.indexOf(" ");
                        if(spaceIndex > 0){
                            check = check.substring(spaceIndex + 1);
                            check = check.trim();
                            hasName = !TextUtils.isEmpty(check);
                        }
                    }
                    // The email is matched on the untrimmed text, whereas the watcher trims it
                    // before matching.
                    boolean validEmail = android.util.Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches();
                    // The length counts the raw text, spaces included, so at least six characters
                    // are needed; the watcher counts the trimmed length instead.
                    boolean validPassword = password.getText().length() > 5;
                    // Needs 3 to 15 characters after trimming, as the field's check icon does.
                    boolean validUser = username.getText().toString().trim().length() > 2 && username.getText().toString().trim().length() <= 15;

                    if(!validEmail || !validPassword || !hasName || !validUser) {
                        // The dialog text starts from a general alert, and one line is appended
                        // for each failed rule, in the order name, username, email, password.
                        String alertText = ContentText.getTextOrDefault(configCache,"REGISTER_ERROR_ALERT",getResources().getString(R.string.REGISTER_ERROR_ALERT));

                        if(!hasName) {
                            // In this branch check still holds the whole trimmed name, because it
                            // is only shortened on the path where hasName becomes true; a digit
                            // adds the INVALID_USER line.
                            if(check.matches(".*\\d.*"))
                                alertText += '\n' + ContentText.getTextOrDefault(configCache,"INVALID_USER",getResources().getString(R.string.INVALID_USER));
                            else {
                                int indexCheck = check.indexOf(" ");
                                if (indexCheck > 0) {
                                    check = check.substring(indexCheck + 1);
                                    check = check.trim();
                                    if (TextUtils.isEmpty(check)) {
                                        alertText += '\n' + ContentText.getTextOrDefault(configCache,"PROFILE_ERROR_ALERT_S1",getResources().getString(R.string.PROFILE_ERROR_ALERT_S1));
                                    }
                                } else {
                                    // A name with no space at all gets the PROFILE_ERROR_ALERT_S1
                                    // line. For example, name "Ana" with password "abc" gives the
                                    // general alert, this line and the REGISTER_ERROR_ALERT_S4
                                    // line.
                                    alertText += '\n' + ContentText.getTextOrDefault(configCache,"PROFILE_ERROR_ALERT_S1",getResources().getString(R.string.PROFILE_ERROR_ALERT_S1));
                                }
                            }
                        }
                        if(!validUser) {
                            alertText += '\n' + ContentText.getTextOrDefault(configCache,"REGISTER_ERROR_ALERT_S2",getResources().getString(R.string.REGISTER_ERROR_ALERT_S2));
                        }
                        if(!validEmail){
                            alertText += '\n' + ContentText.getTextOrDefault(configCache,"REGISTER_ERROR_ALERT_S3",getResources().getString(R.string.REGISTER_ERROR_ALERT_S3));
                        }
                        if(!validPassword) {
                            alertText += '\n' + ContentText.getTextOrDefault(configCache,"REGISTER_ERROR_ALERT_S4",getResources().getString(R.string.REGISTER_ERROR_ALERT_S4));
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache,"REGISTER_ERROR",getResources().getString(R.string.REGISTER_ERROR)));
                        bundle.putString("dialogText", alertText);
                        bundle.putString("dialogAction","dismissAction");
                        bundle.putBoolean("dialogHideNegativeButton",true);
                        DialogFragment dialog = new GenericDialogFragment();
                        dialog.setArguments(bundle);
                        if(getActivity() != null && getActivity().getSupportFragmentManager() != null) dialog.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                        // This break leaves the switch without posting progress or calling
                        // register.
                        break;
                    }

                    // The progress event is posted before the register request starts, as on the
                    // login screen.
                    eventBus.post(new ShowProgressDialogEvent(R.string.REGISTERING,R.string.REGISTERING));
                    // All values go out untrimmed, even though the username length was checked on
                    // trimmed text. optInChecked is passed exactly as onCreate read it.
                    authManager.register(email.getText().toString(),password.getText().toString(),name.getText().toString(),username.getText().toString(),optInChecked);
                }
                break;
            }
        }

    }

    @Subscribe
    public void onAuthLoginSuccessEvent(AuthLoginSuccessEvent e) {
        // Pops this screen when AuthLoginSuccessEvent arrives; the login screen listens for the
        // same event type.
        if(getFragmentManager() != null) getFragmentManager().popBackStack();
    }

    /**
     * The toast shows e.message as it is.
     */
    @Subscribe
    public void onAuthInvalidUserNameEvent(AuthInvalidUserNameEvent e) {
        Toast.makeText(getActivity(),e.message,Toast.LENGTH_SHORT).show();
    }


    /**
     * Runs on every edit of its field and only changes that field's check icon. It never blocks
     * input or rewrites the text.
     */
    private final class ValidationWatcher implements TextWatcher {
        private final View view;
        private ValidationWatcher(View view) {
            this.view = view;
        }

        @Override public final void afterTextChanged(Editable editable) {}

        @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // view is the EditText given to the constructor, so its id picks which rule applies.
            switch (view.getId()) {
                case R.id.registerName: {
                    // Applies the same name rule as submit: no digit, and a non-empty part after
                    // the first space of the trimmed text.
                    String input = s.toString().trim();
                    boolean validName =  false;
                    if(!input.matches(".*\\d.*")) {
                        int indexCheck = input.indexOf(" ");
                        if (indexCheck > 0) {
                            input = input.substring(indexCheck+1);
                            input = input.trim();
                            validName = !TextUtils.isEmpty(input);
                        }
                    }
                    if(validName){
                        nameCheck.setVisibility(View.VISIBLE);
                    } else {
                        nameCheck.setVisibility(View.GONE);
                    }
                    break;
                }
                case R.id.registerUsername: {
                    String input = s.toString().trim();
                    // The trimmed length must be 3 to 15: "ab" hides the icon, "abc" shows it, and
                    // 16 characters hide it again.
                    if(input.length() > 2 && input.length() <= 15) {
                        usernameCheck.setVisibility(View.VISIBLE);
                    }else {
                        usernameCheck.setVisibility(View.GONE);
                    }
                    break;
                }
                case R.id.registerEmail: {
                    String input = s.toString().trim();
                    // Trimming before matching means spaces around the address still let the icon
                    // show.
                    if(input.length() > 0 && android.util.Patterns.EMAIL_ADDRESS.matcher(input).matches()){
                        emailCheck.setVisibility(View.VISIBLE);
                    } else {
                        emailCheck.setVisibility(View.GONE);
                    }
                    break;
                }
                case R.id.registerPassword: {
                    String input = s.toString().trim();
                    // A trimmed length above five shows the icon, so "abcde " stays hidden while
                    // "abcdef" shows it.
                    if(input.length() > 5){
                        passwordCheck.setVisibility(View.VISIBLE);
                    } else {
                        passwordCheck.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    }
}
