/*
 * Common base for the show screens. onCreate fills the injected fields from the application's
 * component and loads four asset fonts. onResume registers with the event bus and makes this
 * fragment the BaseActivity's navigator; onPause hides the keyboard, unregisters and clears the
 * navigator. Subclasses need onCreate to have run with an activity before they read any injected
 * field or typeface, and rely on the resume and pause pairing so that bus delivery and navigation
 * reach only the fragment in the foreground.
 */
package pt.iol.likeme.ui.show.fragments;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import pt.iol.likeme.AppApplication;
import pt.iol.likeme.R;
import pt.iol.likeme.error.ErrorAction;
import pt.iol.likeme.repository.CommunityRepository;
import pt.iol.likeme.repository.ConfigCache;
import pt.iol.likeme.repository.ShowStateStore;
import pt.iol.likeme.repository.TaskRepository;
import pt.iol.likeme.repository.UserManager;
import pt.iol.likeme.ui.BaseActivity;
import pt.iol.likeme.ui.Navigator;

/**
 * Base fragment that injects shared dependencies and loads the app fonts. It acts as the
 * activity's navigator and event bus subscriber only while resumed.
 */
public class BaseShowFragment extends RxFragment implements Navigator {

    //<editor-fold desc="Tags">
    @Inject
    public SharedPreferences preferences;
    @Inject
    public Gson gson;
    @Inject
    public EventBus eventBus;
    @Inject
    public ErrorAction errorAction;
    @Inject
    public ConfigCache configCache;
    @Inject
    public ShowStateStore showStateStore;
    @Inject
    public CommunityRepository communityRepository;
    @Inject
    public TaskRepository taskRepository;
    @Inject
    public UserManager userManager;
    /**
     * Replaced in onCreate by FirebaseAnalytics.getInstance, so the injected value does not last.
     */
    @Inject
    public FirebaseAnalytics analytics;
    @Inject
    public InputMethodManager inputMethodManager;
    /**
     * Created at construction, before injection, so subclasses can add to it at any point.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * All four typefaces stay null until onCreate runs with an activity.
     */
    public Typeface boldTypeface;
    public Typeface semiBoldTypeface;
    public Typeface regularTypeface;
    public Typeface ultraTypeface;
    //</editor-fold>

    //<editor-fold desc="Lifecycle behaviour">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection and font loading run only while attached to an activity. Otherwise every
        // injected field stays null, and onResume or onPause would throw.
        if(getActivity() != null){
            ((AppApplication) getActivity().getApplication()).appComponent.inject(this);
            // Overwrites the injected analytics field with the app-wide instance taken from the
            // activity.
            analytics = FirebaseAnalytics.getInstance(getActivity());

            // Each font is read from its asset file on every onCreate; createFromAsset throws if a
            // path is missing.
            boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwbold.ttf");
            semiBoldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwsemibold.ttf");
            regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwregular.ttf");
            ultraTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwultra.ttf");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The guard matters because EventBus throws if the same subscriber is registered twice.
        if (!eventBus.isRegistered(this)) {
            // Registering in onResume pairs with unregistering in onPause, so events posted while
            // paused are not delivered here.
            eventBus.register(this);
        }

        // The host activity must be a BaseActivity, or this cast throws.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).navigator = this;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the soft keyboard before the fragment leaves the foreground.
        if (inputMethodManager.isAcceptingText()) {
            // Runs before unregistering and before the navigator is cleared, while the activity's
            // focused view is still reachable.
            hideKeyboard();
        }

        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

        // Clears the navigator so the paused fragment no longer receives navigation calls.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).navigator = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    //</editor-fold>

    //<editor-fold desc="Fragment client">
    /**
     * Get if the notifications are enabled
     * @return boolean
     */
    public final boolean isNotificationsEnabled() {
        // Returns false when the "notifList" key was never written.
        return preferences.getBoolean("notifList", false);
    }

    /**
     * Get white color
     * @return int color
     */
    @SuppressWarnings("deprecation")
    @ColorInt
    public final int getWhiteColor(){
        // Returns 0, a fully transparent colour, when detached from an activity.
        if(getActivity() != null && getActivity().getResources() != null) {
            // Context colour lookup via ContextCompat is used from API 23; older levels fall back
            // to the deprecated Resources call.
            if (Build.VERSION.SDK_INT >= 23) {
                return ContextCompat.getColor(getActivity(), R.color.cffffff);
            } else {
                return getActivity().getResources().getColor(R.color.cffffff);
            }
        }
        return 0;
    }

    /**
     * Hide keyboard
     */
    public final void hideKeyboard() {
        // With no focused view there is no window token, so nothing is hidden.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            // Flag 0 asks for the keyboard to be hidden with no extra conditions.
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
    //</editor-fold>
}
