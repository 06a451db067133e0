/*
 * Shows the home screen: a pull-to-refresh list of feed sections, a profile button, a live-stream
 * button and the bottom tab bar with the home tab highlighted. onCreateView binds the views, fixes
 * the section order (a built-in default, or the comma-separated order from the remote
 * configuration), then fills the list from the cached "st_home" response so content appears before
 * any network call. onResume then fetches a fresh home response through refreshHome, and
 * populateHome rebuilds the adapter in the stored order. The stream button checks the cached
 * profile's subscriber flag, fetches a stream URL and opens the player or shows a dialog.
 * Event-bus subscribers open the store, pass community topic messages to the base class and show
 * the community message badge.
 */
package pt.iol.likeme.ui.home.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.home.FeedSection;
import pt.iol.likeme.home.HomeResponse;
import pt.iol.likeme.show.Show;
import pt.iol.likeme.ui.JWPlayerActivity;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.community.events.CommunitiesShowMessageNotificationEvent;
import pt.iol.likeme.ui.community.events.KeyValuePair;
import pt.iol.likeme.ui.home.adapters.HomeAdapter;
import pt.iol.likeme.ui.profile.fragments.ProfileFragment;
import pt.iol.likeme.ui.store.fragments.StoreFragment;
import pt.iol.likeme.ui.store.purchase.PurchaseFinishedEvent;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.profileButton)
    ImageView profileButton;

    @BindView(R.id.streamButton)
    ImageView streamButton;

    @BindView(R.id.homeTitle)
    TextView homeTitle;

    @BindView(R.id.homeList)
    ListView homeList;

    @BindView(R.id.communitiesMessageNotification)
    ConstraintLayout communitiesMessageNotification;

    @BindView(R.id.homeListRefresh)
    SwipeRefreshLayout homeListRefresh;

    /**
     * Built in onCreateView with an empty list; populateHome replaces its items on every refresh.
     */
    private HomeAdapter homeAdapter;

    /**
     * Last show taken from a home response. It is public because HomeAdapter reads it and
     * ShowStartHandler overwrites it.
     */
    public Show show;

    /**
     * Order in which populateHome looks for sections; a key that matches no case adds nothing, and
     * a repeated key adds its section twice.
     */
    private List<String> feedTypes;

    @BindView(R.id.tabHomeImage)
    ImageView tabHomeImage;

    @BindView(R.id.tabHomeText)
    TextView tabHomeText;

    @BindView(R.id.tabFeedButton)
    ConstraintLayout tabFeedButton;

    @BindView(R.id.tabFeedText)
    TextView tabFeedText;

    @BindView(R.id.tabCommunitiesButton)
    ConstraintLayout tabCommunitiesButton;

    @BindView(R.id.tabCommunitiesText)
    TextView tabCommunitiesText;

    @BindView(R.id.tabStoreButton)
    ConstraintLayout tabStoreButton;

    @BindView(R.id.tabStoreText)
    TextView tabStoreText;

    /**
     * True from onViewCreated until onDestroy; onResume only starts a refresh while it is set.
     */
    private boolean fragmentAttached = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home, container, false);
        // Must run before any of the @BindView fields are used below, or they are still null.
        ButterKnife.bind(this, view);

        // The home tab shows its active icon and colour; the other tabs keep their layout
        // defaults.
        tabHomeImage.setImageDrawable(getDrawableCompat(R.drawable.icon_home_active));
        tabHomeText.setTextColor(getColorCompat(R.color.c5b34b2));

        tabHomeText.setTypeface(semiboldTypeface);
        tabFeedText.setTypeface(semiboldTypeface);
        tabCommunitiesText.setTypeface(semiboldTypeface);
        tabStoreText.setTypeface(semiboldTypeface);

        homeTitle.setTypeface(boldTypeface);
        // Text from the remote configuration under "TAB_HOME" when it has one, otherwise the
        // bundled string resource.
        homeTitle.setText(ContentText.getTextOrDefault(configCache, "TAB_HOME", getResources().getString(R.string.TAB_HOME)));

        // The badge is only made visible here; nothing in this class hides it again.
        if(isAppNotificationEnabled()) {
            communitiesMessageNotification.setVisibility(View.VISIBLE);
        }

        // Default section order, used unless the configuration supplies homeListOrder.
        feedTypes = new ArrayList<>();
        feedTypes.add("featured");
        feedTypes.add("show");
        feedTypes.add("feed_popular");
        feedTypes.add("feed_last");
        feedTypes.add("poll");
        feedTypes.add("ad");
        feedTypes.add("contestant");

        // The remote configuration may override the order of the home sections
        AppConfig appConfig = configCache.getSettings();
        if (appConfig != null && appConfig.homeListOrder != null) {
            feedTypes.clear();
            // The split keeps any spaces, so an order such as "featured, show" gives " show",
            // which matches no case in populateHome and drops that section. Arrays.asList returns
            // a fixed-size list, so feedTypes must not be added to after this point.
            feedTypes = Arrays.asList(appConfig.homeListOrder.split(","));
        }

        // Starts empty; the fragment itself is passed so the adapter can read the public show
        // field.
        homeAdapter = new HomeAdapter(getActivity(), this, new ArrayList<>());
        homeList.setAdapter(homeAdapter);

        homeListRefresh.setOnRefreshListener(() -> {
            refreshHome();
        });

        // Cached copy of an earlier home response, drawn at once; the network refresh in onResume
        // then replaces it.
        HomeResponse homeResponse = feedRepository.cache.get("st_home", HomeResponse.class);
        if (homeResponse != null) {
            populateHome(homeResponse);
        }

        final User user = userManager.getCachedProfile();
        // The placeholder is loaded first, so the button shows a picture even with no profile or
        // an empty photo URL; a non-empty photo then loads into the same view and replaces it.
        Picasso.get().load(R.drawable.profile_no_pic).noFade().into(profileButton);
        if (user != null && user.photo != null && !user.photo.isEmpty()) {
            Picasso.get().load(user.photo).noFade().into(profileButton);
        }

        // The three tab buttons have no case in onClick and reach the base class handler through
        // the default branch.
        tabFeedButton.setOnClickListener(this);
        tabCommunitiesButton.setOnClickListener(this);
        tabStoreButton.setOnClickListener(this);
        streamButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        this.fragmentAttached = true;
    }

    @Override
    public void onDestroy() {
        fragmentAttached = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recorded on every resume, including returns from the player or from a dialog.
        AnalyticsTracker.trackPageview(analytics, getActivity(), "Home");

        if (fragmentAttached) {
            // Runs on each resume after the view exists, so coming back to the screen reloads the
            // feed.
            refreshHome();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the stream and profile buttons are handled here; every other click id goes to the
        // base class.
        switch (view.getId()) {
            case R.id.streamButton:
                AnalyticsTracker.trackEvent(analytics, "Feed", "clickStream");

                User user = userManager.getCachedProfile();

                // A missing cached profile counts as a non-subscriber and gets the subscription
                // dialog.
                if (user != null && user.subscriber) {
                    // Both outcomes of the request below post a HideProgressDialogEvent to pair with this
                    // ShowProgressDialogEvent.
                    eventBus.post(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.GENERIC_AWAIT));

                    // bindToLifecycle ties the request to the fragment's lifecycle, and adding the
                    // disposable to compositeDisposable lets the base class dispose it.
                    Disposable disposable = remoteUrlService.fetchUrl()
                            .compose(bindToLifecycle())
                            .subscribe(url -> {
                                        eventBus.post(new HideProgressDialogEvent());

                                        AnalyticsTracker.trackEvent(analytics, "Feed", "enterStream");

                                        // Default pre-roll ad URL, used when the configuration has
                                        // no non-empty advertisementPreRoll.
                                        String adUrl = "http://pubads.g.doubleclick.net/gampad/ads?sz=720x576&iu=/AD_NETWORK_CODE/AD_UNIT/videos&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=%5Breferrer_url%5D&correlator=%5bTEMPO_ATUAL_EM_MILISEGUNDOS%5d&ad_rule=1&cust_params%3Dpos%3Dpre";
                                        boolean isVast = false;

                                        AppConfig config = this.configCache.getSettings();

                                        if (config != null) {
                                            if (config.advertisementPreRoll != null && !config.advertisementPreRoll.isEmpty()) {
                                                adUrl = config.advertisementPreRoll;
                                            }

                                            if (config.vastIma != null && !config.vastIma.isEmpty()) {
                                                // isVast is true only for the exact value "vast";
                                                // any other non-empty value, or a missing one,
                                                // leaves it false.
                                                isVast = config.vastIma.equals("vast");
                                            }
                                        }

                                        // The player gets the fetched stream URL, the chosen ad
                                        // URL, the VAST flag and a flag marking the video as a
                                        // live stream.
                                        Intent intent = new Intent(getActivity(), JWPlayerActivity.class);
                                        intent.putExtra("video_url", url);
                                        intent.putExtra("ad_url", adUrl);
                                        intent.putExtra("isVast", isVast);
                                        intent.putExtra("is_stream", true);

                                        // The activity can be gone when the request finishes, so
                                        // the launch is skipped instead of failing.
                                        if (getActivity() != null) {
                                            getActivity().startActivity(intent);
                                        }
                                    },
                                    throwable -> {
                                        eventBus.post(new HideProgressDialogEvent());

                                        Bundle bundle = new Bundle();
                                        bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "GENERIC_ERROR_TITLE", getResources().getString(R.string.GENERIC_ERROR_TITLE)));
                                        bundle.putString("dialogText", ContentText.getTextOrDefault(configCache, "STREAM_TITLE_NOT_PORTUGAL", getResources().getString(R.string.STREAM_TITLE_NOT_PORTUGAL)));
                                        bundle.putString("dialogAction", "dismissAction");
                                        // The failure dialog has only the positive button, and its
                                        // action "dismissAction" is handed to
                                        // GenericDialogFragment.
                                        bundle.putBoolean("dialogHideNegativeButton", true);
                                        bundle.putString("dialogAnalyticsCategory", "Feed");
                                        bundle.putString("dialogAnalyticsPositiveAction", "streamOutside");

                                        DialogFragment dialogFragment = new GenericDialogFragment();
                                        dialogFragment.setArguments(bundle);
                                        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                                            dialogFragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                                        }
                                    });

                    compositeDisposable.add(disposable);
                } else {
                    // Dialog offering a subscription, with the "featuredGetSubInfo" action and
                    // separate analytics actions for the positive and negative buttons.
                    Bundle bundle = new Bundle();
                    bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "GENERIC_ERROR_TITLE", getResources().getString(R.string.GENERIC_ERROR_TITLE)));
                    bundle.putString("dialogText", ContentText.getTextOrDefault(configCache, "LIVE_TV_NOT_SUBSCRIBER", getResources().getString(R.string.LIVE_TV_NOT_SUBSCRIBER)));
                    bundle.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "STORE_BECOME_VIP", getResources().getString(R.string.STORE_BECOME_VIP)));
                    bundle.putString("dialogAction", "featuredGetSubInfo");
                    bundle.putString("dialogAnalyticsCategory", "Feed");
                    bundle.putString("dialogAnalyticsPositiveAction", "buySubscriptionStream");
                    bundle.putString("dialogAnalyticsNegativeAction", "cancelSubscriptionStream");

                    DialogFragment dialogFragment = new GenericDialogFragment();
                    dialogFragment.setArguments(bundle);
                    if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                        dialogFragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                    }
                }

                break;

            case R.id.profileButton:
                postFragmentEvent(new ProfileFragment());
                break;

            default:
                super.onClick(view);
        }
    }

    @Subscribe
    public void onGoToStoreEvent(PurchaseFinishedEvent event) {
        // A finished purchase takes the user to the store screen.
        postFragmentEvent(new StoreFragment());
    }

    @Subscribe
    public void onCommunitiesMessageReceivedEvent(KeyValuePair event) {
        // Hands community message events to the base class, passing false as its second argument.
        super.handleTopicSubscription(event, false);
    }

    @Subscribe
    public void onCommunitiesShowMessageNotificationEvent(CommunitiesShowMessageNotificationEvent state) {
        // Shows the same badge that onCreateView shows when app notifications are enabled.
        communitiesMessageNotification.setVisibility(View.VISIBLE);
    }

    private void refreshHome() {
        // Running inside post queues the work on the view's message queue, so setRefreshing is
        // applied once the refresh layout can draw its spinner, even when called straight from
        // onResume.
        homeListRefresh.post(() -> {
            homeListRefresh.setRefreshing(true);

            // On success populateHome stops the spinner, and on error the handler below does, so
            // the spinner ends on either outcome.
            Disposable feedDisposable = feedRepository.getHome()
                    .compose(bindToLifecycle())
                    .subscribe(homeResponse -> populateHome(homeResponse),
                            throwable -> {
                                // A failed refresh only logs, and the list keeps whatever it
                                // showed before.
                                Log.e("Like Me", "error", throwable);
                                homeListRefresh.setRefreshing(false);
                            });

            compositeDisposable.add(feedDisposable);
        });
    }

    /**
     * Rebuilds the whole list from one response in feedTypes order and stops the refresh spinner,
     * even when the response is null.
     */
    private void populateHome(HomeResponse homeResponse) {
        if (homeResponse != null) {
            // Clears the adapter, then gives it a fresh items list, so sections from the previous
            // response never mix with the new ones.
            homeAdapter.clear();
            homeAdapter.items = new ArrayList<>();

            for (String key : feedTypes) {
                switch (key) {
                    case "show":
                        // The show section holds no list; the adapter reads the show from the
                        // fragment's public field, which is set here.
                        if (homeResponse.show != null) {
                            homeAdapter.addItem(new FeedSection("show"));
                            show = homeResponse.show;
                            homeAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "feed_popular":
                        // List sections are added only when their list is non-null and non-empty;
                        // an empty feed leaves no header behind.
                        if (homeResponse.feedPopular != null && homeResponse.feedPopular.size() > 0) {
                            homeAdapter.addItem(new FeedSection(homeResponse.feedPopular, "feed_popular"));
                        }
                        break;
                    case "poll":
                        if (homeResponse.polls != null && homeResponse.polls.size() > 0) {
                            homeAdapter.addItem(new FeedSection(homeResponse.polls, "poll"));
                        }
                        break;
                    case "feed_last":
                        if (homeResponse.feedLast != null && homeResponse.feedLast.size() > 0) {
                            homeAdapter.addItem(new FeedSection(homeResponse.feedLast, "feed_last"));
                        }
                        break;
                    case "featured":
                        if (homeResponse.featured != null && homeResponse.featured.size() > 0) {
                            homeAdapter.addItem(new FeedSection(homeResponse.featured, "featured"));
                        }
                        break;
                    case "ad":
                        // The ad section needs no data from the response and is added whenever
                        // "ad" is in feedTypes.
                        homeAdapter.addItem(new FeedSection("ad"));
                        break;

                    case "contestant":
                        if (homeResponse.contestants != null && homeResponse.contestants.size() > 0) {
                            homeAdapter.addItem(new FeedSection(homeResponse.contestants, "contestant"));
                        }
                        break;
                }

                // Called after each key, so the list is redrawn once per section key, whether or
                // not a section was added.
                homeAdapter.notifyDataSetChanged();
            }
        }

        // Runs on both the null and the non-null path, so a refresh that delivers a null response
        // still stops the spinner.
        homeListRefresh.setRefreshing(false);
    }
}
