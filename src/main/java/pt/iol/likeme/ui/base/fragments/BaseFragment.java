/*
 * Base for the logged-in screens. onCreate injects repositories and services, loads the fonts and
 * builds an endless spin animation. While the fragment is resumed it is registered on the event
 * bus and is its BaseActivity's navigator, and onPause undoes both. It switches the content frame
 * when a view with a tab button id is clicked. It also offers helpers for connectivity, colors,
 * drawables, feed ads, notification preferences, topic subscriptions, the keyboard, dp conversion
 * and navigation through the bus.
 */
package pt.iol.likeme.ui.base.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.AppApplication;
import pt.iol.likeme.R;
import pt.iol.likeme.error.ErrorAction;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.repository.AuthManager;
import pt.iol.likeme.repository.CommunityRepository;
import pt.iol.likeme.repository.ConfigCache;
import pt.iol.likeme.repository.ContestantRepository;
import pt.iol.likeme.repository.FeedRepository;
import pt.iol.likeme.repository.RemoteJsonService;
import pt.iol.likeme.repository.RemoteUrlService;
import pt.iol.likeme.repository.ShowStateStore;
import pt.iol.likeme.repository.TaskRepository;
import pt.iol.likeme.repository.UserManager;
import pt.iol.likeme.ui.BaseActivity;
import pt.iol.likeme.ui.Navigator;
import pt.iol.likeme.ui.base.support.FragmentChangeEvent;
import pt.iol.likeme.ui.base.support.SettingsUpdateEvent;
import pt.iol.likeme.ui.community.events.CommunitiesShowMessageNotificationEvent;
import pt.iol.likeme.ui.community.events.KeyValuePair;
import pt.iol.likeme.ui.community.fragments.CommunitiesFragment;
import pt.iol.likeme.ui.home.fragments.HomeFragment;
import pt.iol.likeme.ui.influencer.fragments.InfluencersFragment;
import pt.iol.likeme.ui.store.fragments.StoreFragment;

public class BaseFragment extends RxFragment implements View.OnClickListener, Navigator {
    public UserManager userManager;
    public ShowStateStore showStateStore;
    public EventBus eventBus;
    public TaskRepository taskRepository;
    public ErrorAction errorAction;
    public ContestantRepository contestantRepository;
    public RemoteUrlService remoteUrlService;
    public AuthManager authManager;
    public CommunityRepository communityRepository;
    public RemoteJsonService remoteJsonService;
    public FeedRepository feedRepository;
    public ConfigCache configCache;
    public InputMethodManager inputMethodManager;
    public Gson gson;
    public Picasso picasso;
    public SharedPreferences preferences;
    public FirebaseAnalytics analytics;
    public Animation spinAnimation;
    public CompositeDisposable compositeDisposable;
    public Typeface boldTypeface;
    public Typeface semiboldTypeface;
    public Typeface regularTypeface;
    public Typeface ultraTypeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an attached activity gives access to the component, assets and analytics; without
        // one the injected fields stay null.
        if (getActivity() != null) {
            ((AppApplication) getActivity().getApplication()).appComponent.inject(this);
            analytics = FirebaseAnalytics.getInstance(getActivity());
            boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwbold.ttf");
            semiboldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwsemibold.ttf");
            regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwregular.ttf");
            ultraTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwultra.ttf");
        }
        // Two full turns, 0 to 720 degrees, around the view's centre. One 1200 ms cycle is 600 ms
        // per turn, and the linear interpolator keeps the speed constant so the restart looks
        // seamless.
        spinAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(1200);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means only resumed fragments get
        // bus events. The check avoids a double registration error.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // The host activity sends navigation to whichever fragment resumed last. The cast assumes
        // the host is a BaseActivity.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).navigator = this;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard so it does not stay open over the next screen.
        if (inputMethodManager.isAcceptingText()) {
            hideKeyboard();
        }
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        // Cleared so the activity never routes navigation to a paused fragment.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).navigator = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onUpdateSettingsEvent(SettingsUpdateEvent event) {
    }

    @Override
    public void onClick(View view) {
        // Each tap builds a fresh fragment, even for the tab already showing. Any other view id is
        // ignored.
        switch (view.getId()) {
            case R.id.tabHomeButton:
                replaceFragment(new HomeFragment());
                break;
            case R.id.tabFeedButton:
                replaceFragment(new InfluencersFragment());
                break;
            case R.id.tabCommunitiesButton:
                replaceFragment(new CommunitiesFragment());
                break;
            case R.id.tabStoreButton:
                replaceFragment(new StoreFragment());
                break;
        }
    }

    private void replaceFragment(Fragment fragment) {
        try {
            if (getFragmentManager() != null) {
                // Only the top back stack entry is popped, and the pop runs asynchronously. With
                // two entries stacked, one of them remains.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                // The replace is not added to the back stack, so Back does not undo a tab switch.
                // Committing after the state is saved throws IllegalStateException; it is only
                // logged below, so the tap is lost.
                getFragmentManager().beginTransaction().replace(R.id.loggedContentFrame, fragment).commit();
            }
        } catch (IllegalStateException e) {
            Log.e("Like Me", "BaseFragment IllegalStateException", e);
        }
    }

    /**
     * Returns true when there is no activity, no ConnectivityManager, no active network, or an
     * active network that is not CONNECTED. For example, a network that is still CONNECTING counts
     * as unavailable.
     */
    public final boolean isNetworkUnavailable() {
        if (getActivity() != null) {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return activeNetwork == null || activeNetwork.getState() != NetworkInfo.State.CONNECTED;
            }
            return true;
        }
        return true;
    }

    /**
     * Returns 0 when detached, which as a color int is fully transparent. From API 23
     * ContextCompat resolves the color with the activity's theme; older versions use the
     * theme-less Resources call.
     */
    public final int getColorCompat(int id) {
        if ((getActivity() == null) || (getActivity().getResources() == null)) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(getActivity(), id);
        }
        return getActivity().getResources().getColor(id);
    }

    /**
     * Returns null when detached. From API 21 theme attributes are resolved against the
     * application's theme, not the activity's.
     */
    public final Drawable getDrawableCompat(int id) {
        if ((getActivity() == null) || (getActivity().getResources() == null) || (getActivity().getApplicationContext() == null)) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getActivity().getResources().getDrawable(id, getActivity().getApplicationContext().getTheme());
        }
        return getActivity().getResources().getDrawable(id);
    }

    /**
     * Adds a medium-rectangle (300x250) banner to the container, which must not be null. For
     * example, position 3 uses advertisementFeed and position 6 or higher uses advertisementFeed2.
     * When the chosen setting is null or empty, or there are no settings, the initial adId string
     * is used.
     */
    public final void loadAdInto(RelativeLayout container, int position) {
        String adId = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID";
        AppConfig appSettings = configCache.getSettings();
        if (appSettings != null) {
            // the first positions use the first feed ad unit, later ones the second
            if ((position < 6) && (appSettings.advertisementFeed != null) && (!appSettings.advertisementFeed.isEmpty())) {
                adId = appSettings.advertisementFeed;
            } else if ((position >= 6) && (appSettings.advertisementFeed2 != null) && (!appSettings.advertisementFeed2.isEmpty())) {
                adId = appSettings.advertisementFeed2;
            }
        }
        if ((adId != null) && (!adId.isEmpty())) {
            PublisherAdView adView = new PublisherAdView(getActivity());
            adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(adId);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            // The view is attached before the request, so it shows up in place once an ad is
            // filled.
            container.addView(adView);
            adView.loadAd(adRequest);
        }
    }

    /**
     * Both flags read false until something writes them.
     */
    protected final boolean isAppNotificationEnabled() {
        return preferences.getBoolean("notifApp", false);
    }

    protected final boolean isListNotificationEnabled() {
        return preferences.getBoolean("notifList", false);
    }

    public final void clearNotificationPrefs() {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putBoolean("notifApp", false);
        prefsEditor.putBoolean("notifList", false);
        // commit writes synchronously and returns only after the values are stored.
        prefsEditor.commit();
    }

    /**
     * The topic name is the part after "topics/": "/topics/community-7" gives "community-7".
     * Removing a community topic unsubscribes from it. Every other case, including any add, sets
     * both notification flags and posts CommunitiesShowMessageNotificationEvent. A topic without
     * "topics/" is ignored.
     */
    public final void handleTopicSubscription(KeyValuePair topicPair, boolean isAdding) {
        // A null pair or key changes nothing. The split keeps only the text between the first and
        // the second "topics/": "/topics/a/topics/b" gives "a/".
        if ((topicPair != null) && (topicPair.key != null)) {
            String[] keyParts = topicPair.key.split("topics/");
            if (keyParts.length > 1) {
                if (keyParts[1].startsWith("community-") && !isAdding) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(keyParts[1]);
                } else {
                    SharedPreferences.Editor prefsEditor = preferences.edit();
                    prefsEditor.putBoolean("notifApp", true);
                    prefsEditor.putBoolean("notifList", true);
                    // Saved before the event is posted, so receivers that read the preferences
                    // already see both flags as true.
                    prefsEditor.commit();
                    eventBus.post(new CommunitiesShowMessageNotificationEvent());
                }
            }
        }
    }

    public final void hideKeyboard() {
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        if ((getActivity() != null) && (getActivity().getCurrentFocus() != null)) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public final int dpToPx(float dp) {
        if ((getActivity() == null) || (getActivity().getResources() == null)) {
            return 0;
        }
        // For example, 16 dp at density 2.0 gives 32 px. The cast drops fractions, so 0.4 dp at
        // density 1.5, which is 0.6 px, becomes 0. Returns 0 when detached.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getActivity().getResources().getDisplayMetrics());
    }

    /**
     * Pushes the screen onto the back stack, with no tag and default animations, through whoever
     * handles FragmentChangeEvent on the bus.
     */
    public final void postFragmentEvent(Fragment fragment) {
        FragmentChangeEvent fragmentChangeEvent = new FragmentChangeEvent(fragment);
        fragmentChangeEvent.addToBackStack = true;
        fragmentChangeEvent.tag = null;
        fragmentChangeEvent.setDefaultAnimations();
        eventBus.post(fragmentChangeEvent);
    }
}
