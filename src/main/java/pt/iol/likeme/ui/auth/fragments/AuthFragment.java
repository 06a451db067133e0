/*
 * Runs the entry screen of the sign-in flow: a tour of four pages that advances on its own while
 * the fragment is resumed, plus buttons for Facebook sign-up, email sign-up and email login. Both
 * sign-up buttons open a terms dialog. The terms events record the opt-in answer and then either
 * open the register screen or start Facebook login, whose result returns through onActivityResult
 * to FacebookLoginCallback. The termsAccepted and optInChecked fields carry that answer into
 * onAuthLoginSuccessEvent, which posts LoggedEvent, saves the answer on the cached profile, or
 * moves on to the Facebook profile screen. onProfileUpdateEvent finishes the flow after a profile
 * write.
 */
package pt.iol.likeme.ui.auth.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.auth.session.AuthLoginSuccessEvent;
import pt.iol.likeme.ui.auth.session.AuthTermsFacebookEvent;
import pt.iol.likeme.ui.auth.session.AuthTermsRegisterEvent;
import pt.iol.likeme.ui.auth.session.LoggedEvent;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.base.support.SettingsUpdateEvent;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.base.support.UpdateFragmentSettingsEvent;
import pt.iol.likeme.ui.profile.events.ProfileChangeEvent;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

public class AuthFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound by ButterKnife in onCreateView. The three clickable views share this fragment as their
     * OnClickListener and become unclickable once a completed login posts LoggedEvent.
     */
    @BindView(R.id.authFacebookButton)          ConstraintLayout facebookButton;
    @BindView(R.id.authFacebookButtonText)      TextView facebookButtonText;
    @BindView(R.id.authRegisterButton)          ConstraintLayout registerButton;
    @BindView(R.id.authRegisterButtonText)      TextView registerButtonText;

    @BindView(R.id.authLoginText)               TextView loginText;
    @BindView(R.id.authLoginButton)             TextView loginButton;

    @BindView(R.id.authViewPager)               ViewPager tourPager;

    /**
     * Routes the Facebook SDK's activity result, forwarded from onActivityResult, to the
     * FacebookLoginCallback registered in onCreate.
     */
    private CallbackManager callbackManager;

    private androidx.viewpager.widget.PagerAdapter tourAdapter;

    /**
     * Variaveis para o facebook login
     */
    final List<String> readPermissions = new ArrayList<>();

    /**
     * The same instance both posts tourRunnable and removes it, so onPause can cancel the pending
     * tick.
     */
    private Handler handler = new Handler();
    private Runnable tourRunnable;
    /**
     * Index of the tour page to show, kept in step with manual swipes by onPageSelected. It starts
     * at -1, so unless a swipe has set it, the first automatic advance selects page 0.
     */
    private int currentPage = -1;

    /**
     * Tick counter for the auto-scroll. The first run from onResume raises it from -1 to 0, so the
     * first page change comes four ticks, about four seconds, later.
     */
    private int autoScrollCount = -1;
    /**
     * Filled into the TERMS_OF_USE_TEXT format string and refreshed from the app config by
     * loadTermsOfUseLink.
     */
    private String termsOfUseLink = "";

    /**
     * Set by the terms events and read in onAuthLoginSuccessEvent, where they are written onto the
     * cached profile before updateProfile.
     */
    private boolean termsAccepted = false;
    private boolean optInChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the email read permission is requested. FacebookProfileCallback reuses this list
        // when it asks again after a permission was declined.
        readPermissions.add("email");

        callbackManager = CallbackManager.Factory.create();

        // The callback keeps this fragment so it can reach its activity, configCache, eventBus and
        // authManager when the login result arrives.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.auth_base, container, false);

        ButterKnife.bind(this,view);

        facebookButtonText.setTypeface(boldTypeface);
        registerButtonText.setTypeface(boldTypeface);
        loginText.setTypeface(regularTypeface);
        loginButton.setTypeface(boldTypeface);

        // Each label prefers the text in configCache under the given key and falls back to the
        // bundled string resource with the same name.
        facebookButtonText.setText(ContentText.getTextOrDefault(configCache, "TOUR_USE_FACEBOOK", getResources().getString(R.string.TOUR_USE_FACEBOOK)));
        registerButtonText.setText(ContentText.getTextOrDefault(configCache, "TOUR_REGISTER_EMAIL", getResources().getString(R.string.TOUR_REGISTER_EMAIL)));
        loginText.setText(ContentText.getTextOrDefault(configCache, "TOUR_ALREADY_LOGGED_IN_ANDROID", getResources().getString(R.string.TOUR_ALREADY_LOGGED_IN_ANDROID)));
        loginButton.setText(ContentText.getTextOrDefault(configCache, "CLICK_HERE", getResources().getString(R.string.CLICK_HERE)));

        facebookButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Uses the child fragment manager because the tour pages are fragments nested inside this
        // one.
        tourAdapter = new TourPagerAdapter(getChildFragmentManager());
        tourPager.setAdapter(tourAdapter);
        tourPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Ticks once per second and moves to the next tour page every fourth tick
        tourRunnable = new Runnable() {
            @Override
            public void run() {
                // Posting the next tick first keeps the loop running every second until onPause
                // removes it; the counter only decides whether this tick changes the page.
                handler.postDelayed(tourRunnable, 1000);
                autoScrollCount++;
                if(autoScrollCount==4){

                    autoScrollCount = 0;

                    currentPage++;
                    // Wraps after the last page: with 4 pages, page 3 advances to 4, which is
                    // reset to 0.
                    if(currentPage==tourAdapter.getCount())
                        currentPage = 0;
                    tourPager.setCurrentItem(currentPage);
                }
            }
        };


        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the tick loop; otherwise the runnable keeps reposting itself and moving tourPager
        // while the fragment is paused.
        handler.removeCallbacks(tourRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackPageview(analytics, getActivity(), "Tour");

        // Runs one tick at once, which also schedules the next one; autoScrollCount keeps its
        // value across pause and resume.
        tourRunnable.run();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Facebook login is started with this fragment as caller, so its result reaches
        // FacebookLoginCallback only through this forwarding.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.authFacebookButton: {

                AnalyticsTracker.trackEvent(analytics, "Tour", "registerFacebook");

                // Refreshes termsOfUseLink from the current app config so the format argument in
                // TERMS_OF_USE_TEXT gets the latest termsOfUseLink.
                loadTermsOfUseLink();

                // String.format fills the configured or bundled terms text with termsOfUseLink to
                // build the label of the required checkbox.
                String reqCheckboxText = String.format(ContentText.getTextOrDefault(configCache, "TERMS_OF_USE_TEXT", getResources().getString(R.string.TERMS_OF_USE_TEXT)), termsOfUseLink);

                Bundle arguments = new Bundle();
                arguments.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "TERMS_OF_USE_ALERT", getResources().getString(R.string.TERMS_OF_USE_ALERT)));
                arguments.putString("dialogText", ContentText.getTextOrDefault(configCache, "TERMS_OF_USE_ALERT_DESC", getResources().getString(R.string.TERMS_OF_USE_ALERT_DESC)));
                arguments.putString("requiredCheckboxText", reqCheckboxText);
                arguments.putString("optionalCheckboxText", ContentText.getTextOrDefault(configCache, "TERMS_OF_USE_OPT_IN", getResources().getString(R.string.TERMS_OF_USE_OPT_IN)));
                arguments.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "TERMS_OF_USE_AGREE", getResources().getString(R.string.TERMS_OF_USE_AGREE)));
                arguments.putString("dialogNegativeText", ContentText.getTextOrDefault(configCache, "CANCEL", getResources().getString(R.string.CANCEL)));
                // This is the only argument that differs from the register case, which sends
                // "authTermsRegister".
                arguments.putString("dialogAction", "authTermsFB");

                DialogFragment authtermsDialogFragment = new AuthTermsDialogFragment();
                authtermsDialogFragment.setArguments(arguments);

                // The dialog opens only while the fragment is attached to an activity; otherwise
                // the click records nothing more than the analytics event.
                if(getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                    authtermsDialogFragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                }
            }
            break;

            case R.id.authRegisterButton: {

                AnalyticsTracker.trackEvent(analytics, "Tour", "registerEmail");

                loadTermsOfUseLink();

                String reqCheckboxText = String.format(ContentText.getTextOrDefault(configCache, "TERMS_OF_USE_TEXT", getResources().getString(R.string.TERMS_OF_USE_TEXT)), termsOfUseLink);

                Bundle arguments = new Bundle();
                arguments.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "TERMS_OF_USE_ALERT", getResources().getString(R.string.TERMS_OF_USE_ALERT)));
                arguments.putString("dialogText", ContentText.getTextOrDefault(configCache, "TERMS_OF_USE_ALERT_DESC", getResources().getString(R.string.TERMS_OF_USE_ALERT_DESC)));
                arguments.putString("requiredCheckboxText", reqCheckboxText);
                arguments.putString("optionalCheckboxText", ContentText.getTextOrDefault(configCache, "TERMS_OF_USE_OPT_IN", getResources().getString(R.string.TERMS_OF_USE_OPT_IN)));
                arguments.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "TERMS_OF_USE_AGREE", getResources().getString(R.string.TERMS_OF_USE_AGREE)));
                arguments.putString("dialogNegativeText", ContentText.getTextOrDefault(configCache, "CANCEL", getResources().getString(R.string.CANCEL)));
                arguments.putString("dialogAction", "authTermsRegister");

                DialogFragment authtermsDialogFragment = new AuthTermsDialogFragment();
                authtermsDialogFragment.setArguments(arguments);

                if(getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                    authtermsDialogFragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                }
            }
            break;

            case R.id.authLoginButton:{

                AnalyticsTracker.trackEvent(analytics, "Tour", "loginEmail");

                // Email login skips the terms dialog and goes straight to AuthLoginFragment
                // through the base class's fragment event.
                postFragmentEvent(new AuthLoginFragment());
            }
            break;

        }
    }

    /*************************************
     *  O N   A U T H T E R M S R E G I S T E R   E V E N T
     ************************************/

    @Subscribe
    public void onAuthTermsRegisterEvent(AuthTermsRegisterEvent event) {

        // On this path termsAccepted becomes true, and the opt-in flag goes to the register screen
        // as isOptInChecked.
        optInChecked = event.optIn;
        termsAccepted = true;

        Bundle arguments = new Bundle();
        arguments.putBoolean("isOptInChecked", optInChecked);

        AuthRegisterFragment nextFragment = new AuthRegisterFragment();
        nextFragment.setArguments(arguments);

        postFragmentEvent(nextFragment);
    }

    /*************************************
     *  O N   A U T H T E R M S F A C E B O O K   E V E N T
     ************************************/

    @Subscribe
    public void onAuthTermsFacebookEvent(AuthTermsFacebookEvent event) {

        optInChecked = event.optIn;
        termsAccepted = true;

        // This progress dialog is cleared by FacebookLoginCallback or FacebookProfileCallback on
        // failure, or by onProfileUpdateEvent after a profile write.
        eventBus.post(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.LOGGING_IN));

        // Passing this fragment makes the SDK deliver the result to onActivityResult above.
        LoginManager.getInstance().logInWithReadPermissions(this, readPermissions);
    }

    /*************************************
     *  O N   U P D A T E   S E T T I N G S   E V E N T
     ************************************/

    @Override
    @Subscribe
    public void onUpdateSettingsEvent(SettingsUpdateEvent event) {
        // Keeps termsOfUseLink current after a settings change, so a terms dialog opened later
        // shows the new link.
        loadTermsOfUseLink();
    }

    /*************************************
     *  O N   U P D A T E    F R A G M E N T   S E T T I N G S
     ************************************/

    @Subscribe
    public void onUpdateFragmentSettings(UpdateFragmentSettingsEvent event) {
        loadTermsOfUseLink();
    }

    /*************************************
     *  O N   A U T H   L O G I N  S U C C E S S   E V E N T
     ************************************/

    @Subscribe
    public void onAuthLoginSuccessEvent(AuthLoginSuccessEvent event){
        // Three outcomes follow. A completed profile with event.checked goes straight to
        // LoggedEvent. A completed profile without it first has the terms and opt-in answers
        // saved. A missing or incomplete profile continues to AuthFacebookFragment.
        User currentUser = userManager.getCachedProfile();
        if (currentUser != null && currentUser.completed) {
            if (event.checked) {
                // The buttons are disabled before LoggedEvent so no second auth flow can start
                // from this screen.
                facebookButton.setClickable(false);
                registerButton.setClickable(false);
                loginButton.setClickable(false);

                eventBus.post(new LoggedEvent());
            } else {
                // The profile passed to updateProfile has its photo cleared and carries the
                // answers this fragment holds; onProfileUpdateEvent handles what comes after.
                currentUser.photo = null;
                currentUser.terms = termsAccepted;
                currentUser.optin = optInChecked;

                userManager.updateProfile(currentUser, getActivity());
            }
        } else {
            // The opt-in answer reaches the Facebook profile screen the same way it reaches the
            // register screen.
            Bundle arguments = new Bundle();
            arguments.putBoolean("isOptInChecked", optInChecked);

            AuthFacebookFragment nextFragment = new AuthFacebookFragment();
            nextFragment.setArguments(arguments);

            postFragmentEvent(nextFragment);
        }
    }

    /*************************************
     *  O N   P R O F I L E   U P D A T E   E V E N T
     ************************************/

    @Subscribe
    public void onProfileUpdateEvent(ProfileChangeEvent event) {

        // The progress dialog is hidden on every profile change, even when the profile is still
        // incomplete and no LoggedEvent follows.
        eventBus.post(new HideProgressDialogEvent());

        User currentUser = userManager.getCachedProfile();
        if (currentUser != null && currentUser.completed) {
            facebookButton.setClickable(false);
            registerButton.setClickable(false);
            loginButton.setClickable(false);

            eventBus.post(new LoggedEvent());
        }
    }


    /*************************************
     *  P R I V A T E   M E T H O D S
     ************************************/

    private void loadTermsOfUseLink() {

        // Leaves termsOfUseLink unchanged when no app config is available.
        AppConfig newConfig = configCache.getSettings();
        if (newConfig!=null) {
            termsOfUseLink =  newConfig.termsOfUseLink;
        }
    }

    /*************************************
     *  I N N E R   C L A S S
     ************************************/

    final class TourPagerAdapter extends FragmentPagerAdapter {

        private int pageCount = 0;

        public TourPagerAdapter(FragmentManager fm) {
            super(fm);

            // A fixed page count. getCount() returns it, and the auto-scroll wraps when currentPage
            // reaches it.
            pageCount = 4;
        }

        @Override
        public final Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its fragment manager holds no page for
            // that position, so each call builds a fresh tour page.
            return AuthTourPageFragment.newInstance(position);
        }

        @Override
        public final int getCount(){

            return pageCount;
        }
    }
}
