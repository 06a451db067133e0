/*
 * Collects the username, and an email when the cached login profile lacks one, then sends both
 * with the opt-in flag to userManager.updateProfile. onCreate reads the opt-in flag from the
 * arguments. onCreateView binds the views, sets the labels and photo, and stores the cached
 * profile in facebookAccount, which onClick later reads. The register click checks the trimmed
 * inputs in a fixed order and shows a GenericDialogFragment for the first check that fails. A
 * ProfileChangeEvent pops this screen off the back stack.
 */
package pt.iol.likeme.ui.auth.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.profile.events.ProfileChangeEvent;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Completes sign-up for the account the last login cached (userManager.getCachedProfile()). It
 * always asks for a username, and asks for an email only when that account has none.
 */
public class AuthFacebookFragment extends BaseFragment {
    //region Views
    @BindView(R.id.facebookBackButton)
    ImageView backButton;
    @BindView(R.id.facebookTitle)
    TextView title;
    @BindView(R.id.facebookUserImage)
    ImageView userImage;
    @BindView(R.id.facebookDescription)
    TextView description;
    @BindView(R.id.facebookUsername)
    EditText username;
    @BindView(R.id.facebookEmail)
    EditText email;
    @BindView(R.id.facebookUpdateButton)
    TextView updateButton;
    //endregion

    //region Fields
    private User facebookAccount;

    /**
     * Copied into the outgoing User's optin field; it stays false when no arguments were supplied.
     */
    private boolean optInChecked = false;

    //endregion

    //region Fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing "isOptInChecked" key yields false, the same as an unchecked box.
            optInChecked = getArguments().getBoolean("isOptInChecked", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.auth_facebook, container, false);
        // Binding has to happen before any view field is touched below; until then those fields
        // are null.
        ButterKnife.bind(this, view);

        title.setTypeface(boldTypeface);
        description.setTypeface(regularTypeface);
        username.setTypeface(regularTypeface);
        email.setTypeface(regularTypeface);
        updateButton.setTypeface(boldTypeface);

        //Set text
        title.setText(ContentText.getTextOrDefault(configCache, "LOGIN", getResources().getString(R.string.LOGIN)));
        username.setHint(ContentText.getTextOrDefault(configCache, "USERNAME", getResources().getString(R.string.USERNAME)));
        email.setHint(ContentText.getTextOrDefault(configCache, "EMAIL", getResources().getString(R.string.EMAIL)));
        updateButton.setText(ContentText.getTextOrDefault(configCache, "REGISTER", getResources().getString(R.string.REGISTER)));
        description.setText(ContentText.getTextOrDefault(configCache, "FACEBOOK_ENTER_USERNAME", getResources().getString(R.string.FACEBOOK_ENTER_USERNAME)));

        //Facebook account
        facebookAccount = userManager.getCachedProfile();
        // With no cached profile the email field keeps the layout's own visibility, no image is
        // loaded, and facebookAccount stays null for onClick.
        if (facebookAccount != null) {
            //Email
            if (facebookAccount.email == null || facebookAccount.email.isEmpty()) {
                email.setVisibility(View.VISIBLE);
                // Replaces the username-only prompt set above, so the text matches the extra
                // visible field.
                description.setText(ContentText.getTextOrDefault(configCache, "FACEBOOK_ENTER_USERNAME_EMAIL", getResources().getString(R.string.FACEBOOK_ENTER_USERNAME_EMAIL)));
            }
            //Image
            String photo = facebookAccount.photo;
            // Both an empty and a null photo URL fall back to the bundled no-picture drawable.
            if (photo != null && !photo.isEmpty()) {
                Picasso.get()
                        .load(photo)
                        .noFade()
                        .into(userImage);
            } else {
                Picasso.get()
                        .load(R.drawable.profile_no_pic)
                        .noFade()
                        .into(userImage);
            }
        }

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageview(analytics, getActivity(), "RegisterFacebook");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //endregion

    //region Listeners
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.facebookBackButton:
                // getFragmentManager() can return null when the fragment is not attached, so the
                // pop is skipped in that case.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
                break;

            case R.id.facebookUpdateButton:
                AnalyticsTracker.trackEvent(analytics, "RegisterFacebook", "registerFacebook");

                final String emailString = email.getText().toString().trim();
                final String usernameString = username.getText().toString().trim();

                // A non-empty field only counts as filled here; its format is checked later, in
                // the branch below.
                boolean validEmail = !TextUtils.isEmpty(emailString);

                boolean preFilledEmail = false;

                // An email already known from the account needs no input or format check
                if (facebookAccount != null && facebookAccount.email != null && !facebookAccount.email.isEmpty()) {
                    validEmail = true;
                    preFilledEmail = true;
                }

                // Missing input is reported before format or length, so username "bob" with an
                // empty email and no profile email gets FILL_FIELDS.
                if (TextUtils.isEmpty(usernameString) || !validEmail) {

                    final Bundle bundle = new Bundle();
                    bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "CANT_LOGIN", getResources().getString(R.string.CANT_LOGIN)));
                    bundle.putString("dialogText", ContentText.getTextOrDefault(configCache, "FILL_FIELDS", getResources().getString(R.string.FILL_FIELDS)));
                    bundle.putString("dialogAction", "authLoginAction");

                    final DialogFragment dialogFragment = new GenericDialogFragment();
                    dialogFragment.setArguments(bundle);

                    if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                        dialogFragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                    }

                } else if (preFilledEmail || android.util.Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {

                    // Applies to the trimmed text, so " ab " (length 2) is rejected, while "abc"
                    // passes.
                    if (usernameString.length() <= 2) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "CANT_LOGIN", getResources().getString(R.string.CANT_LOGIN)));
                        bundle.putString("dialogText", ContentText.getTextOrDefault(configCache, "REGISTER_ERROR_ALERT_S8", getResources().getString(R.string.REGISTER_ERROR_ALERT_S8)));
                        bundle.putString("dialogAction", "dismissAction");
                        bundle.putBoolean("dialogHideNegativeButton", true);
                        final DialogFragment dialogFragment = new GenericDialogFragment();
                        dialogFragment.setArguments(bundle);

                        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                            dialogFragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                        }
                        break;
                    }
                    // Without a cached profile there is no id to send, so input that passes every
                    // check sends nothing and shows no dialog.
                    if (facebookAccount != null) {
                        eventBus.post(new ShowProgressDialogEvent(R.string.LOGGING_IN, R.string.LOGGING_IN));

                        // The username is lower-cased with the device locale, so "Ana" is sent as
                        // "ana". The account's own email is sent when the field was not asked for.
                        final User userToSend = new User(facebookAccount.id, preFilledEmail ? facebookAccount.email : emailString, usernameString.toLowerCase(Locale.getDefault()));

                        // Terms are always sent as accepted, while optin carries the flag read in
                        // onCreate.
                        userToSend.terms = true;
                        userToSend.optin = optInChecked;

                        // Leaving the screen is left to onProfileUpdateEvent, which runs when a
                        // ProfileChangeEvent arrives.
                        userManager.updateProfile(userToSend, getActivity());
                    }

                } else {

                    // Reached only when the user typed a non-empty email that fails
                    // Patterns.EMAIL_ADDRESS, for example "ana@".
                    final Bundle bundle = new Bundle();
                    bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "CANT_LOGIN", getResources().getString(R.string.CANT_LOGIN)));
                    bundle.putString("dialogText", ContentText.getTextOrDefault(configCache, "REGISTER_ERROR_ALERT_S3", getResources().getString(R.string.REGISTER_ERROR_ALERT_S3)));
                    bundle.putString("dialogAction", "dismissAction");
                    bundle.putBoolean("dialogHideNegativeButton", true);

                    final DialogFragment dialogFragment = new GenericDialogFragment();
                    dialogFragment.setArguments(bundle);

                    if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                        dialogFragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                    }

                }
                break;

        }
    }

    //endregion

    //region EventBus
    @Subscribe
    public void onProfileUpdateEvent(final ProfileChangeEvent profileUpdateEvent) {
        // Pops on every ProfileChangeEvent delivered here, not only the one that follows this
        // screen's updateProfile call.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
    //endregion
}
