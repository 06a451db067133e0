/*
 * Shows the communities screen: a swipe-to-refresh list with two filter tabs, one for all
 * communities from `communityRepository` and one for Facebook friends read through the Graph API.
 * `filter` holds the current mode, either "community_all" or "community_friends".
 * `updateFilterState` styles the tabs from it, and `refreshCommunities` or `loadFriends` fill the
 * adapter that matches it. Picking the friends tab checks the current Facebook token and its
 * permissions, and shows a dialog with action "addfacebook" when either is lacking. A
 * `CommunitiesAddFacebookEvent` from the event bus starts the Facebook login, whose result reaches
 * the callback through `onActivityResult` and `callbackManager`. Rx results go through
 * `bindToLifecycle` and are added to `compositeDisposable`.
 */
package pt.iol.likeme.ui.community.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.likeme.R;
import pt.iol.likeme.model.community.Community;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.community.adapters.CommunityFriendsAdapter;
import pt.iol.likeme.ui.community.adapters.CommunityListAdapter;
import pt.iol.likeme.ui.community.events.CommunitiesShowMessageNotificationEvent;
import pt.iol.likeme.ui.community.events.CommunitiesAddFacebookEvent;
import pt.iol.likeme.ui.community.events.KeyValuePair;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Acts as its own click listener, so the tab buttons and both filter views share `onClick`. Ids
 * that `onClick` does not handle are passed on to the base class.
 */
public class CommunitiesFragment extends BaseFragment implements View.OnClickListener  {
    @BindView(R.id.tabHomeText) TextView tabHomeText;
    @BindView(R.id.tabFeedText) TextView tabFeedText;
    @BindView(R.id.tabCommunitiesText) TextView tabCommunitiesText;
    @BindView(R.id.tabHomeButton) ConstraintLayout tabHomeButton;
    @BindView(R.id.tabFeedButton) ConstraintLayout tabFeedButton;
    @BindView(R.id.communitiesMessageNotification)  ConstraintLayout communitiesMessageNotification;
    @BindView(R.id.tabStoreText) TextView tabStoreText;
    @BindView(R.id.tabStoreButton) ConstraintLayout tabStoreButton;
    @BindView(R.id.tabCommunitiesImage)  ImageView tabCommunitiesImage;
    @BindView(R.id.communitiesTitle) TextView communitiesTitle;
    @BindView(R.id.communitiesFilter) RelativeLayout communitiesFilter;
    @BindView(R.id.communitiesFilterText) TextView communitiesFilterText;
    @BindView(R.id.communitiesFilterLine) View communitiesFilterLine;
    @BindView(R.id.friendsFilter) RelativeLayout friendsFilter;
    @BindView(R.id.friendsFilterText) TextView friendsFilterText;
    @BindView(R.id.friendsFilterLine) View friendsFilterLine;
    @BindView(R.id.communitiesListRefresh) SwipeRefreshLayout communitiesListRefresh;
    @BindView(R.id.communitiesList) ListView communitiesList;

    /**
     * The list view switches between these two adapters. `communityAdapter` is used in
     * "community_all" mode and `friendsAdapter` in "community_friends" mode.
     */
    CommunityListAdapter communityAdapter;
    CommunityFriendsAdapter friendsAdapter;

    /**
     * Created in `onCreateView` and given every activity result in `onActivityResult`, so the
     * login callback registered in `onClick` can fire.
     */
    private CallbackManager callbackManager;
    /**
     * The read permissions requested at login. The permission check in `onClick` loads friends
     * only when the Graph reports every permission as granted.
     */
    private List<String> permissions = Arrays.asList("user_friends");

    /**
     * The last list from `communityRepository.addFriends`. It is stored even when the list is null
     * or empty.
     */
    public List<User> friends;
    /**
     * The map from `getCachedCommunities`. In "community_all" mode an item tap opens a community
     * only when its id is a key here.
     */
    LinkedHashMap<String, Community> communities;

    /**
     * Starts in "community_all". This code assigns only the two mode strings, and a change to
     * "community_friends" happens only after friends load.
     */
    public String filter = "community_all";

    /**
     * Set in `onViewCreated` and never cleared here. `onResume` refreshes only while it is true.
     */
    private boolean viewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.communities, container, false);
        // Fills every `@BindView` field, so it must run before any of those views are touched
        // below.
        ButterKnife.bind(this, view);

        // Must exist before the friends tab registers its login callback against it.
        callbackManager = CallbackManager.Factory.create();

        tabCommunitiesImage.setImageDrawable(getDrawableCompat(R.drawable.icon_chat_active));
        tabCommunitiesText.setTextColor(getColorCompat(R.color.c5b34b2));

        tabHomeText.setTypeface(semiboldTypeface);
        tabFeedText.setTypeface(semiboldTypeface);
        tabCommunitiesText.setTypeface(semiboldTypeface);
        tabStoreText.setTypeface(semiboldTypeface);

        communitiesTitle.setTypeface(boldTypeface);
        communitiesTitle.setText(ContentText.getTextOrDefault(configCache, "TAB_COMMUNITIES", getResources().getString(R.string.TAB_COMMUNITIES)));
        communitiesFilterText.setTypeface(boldTypeface);
        friendsFilterText.setTypeface(boldTypeface);

        communitiesFilterText.setText(ContentText.getTextOrDefault(configCache, "COMMUNITIES_ALL", getResources().getString(R.string.COMMUNITIES_ALL)));
        friendsFilterText.setText(ContentText.getTextOrDefault(configCache, "COMMUNITIES_FRIENDS", getResources().getString(R.string.COMMUNITIES_FRIENDS)));

        // The default mode is "community_all", so the message banner may show from the start, but
        // only when `isListNotificationEnabled` allows it.
        if (isListNotificationEnabled()) {
            communitiesMessageNotification.setVisibility(View.VISIBLE);
        }

        // The field and the adapter read the same cache. The adapter gets a new `ArrayList` of the
        // map's values, so later changes to the adapter list do not change the map.
        communities = communityRepository.getCachedCommunities();
        communityAdapter = new CommunityListAdapter(getActivity(), this, new ArrayList<>(communityRepository.getCachedCommunities().values()));
        // Stays empty until `loadFriends` succeeds.
        friendsAdapter = new CommunityFriendsAdapter(getActivity(), this, new ArrayList<>());

        communitiesList.setAdapter(communityAdapter);

        // Pull-to-refresh reloads whichever mode `filter` is in.
        communitiesListRefresh.setOnRefreshListener(this::refreshCommunities);

        // The view tag carries the community id. A non-empty id opens a `CommunityFragment` with
        // type "public": always in friends mode, and in all mode only if `communities` has that
        // id. For example, tag "42" with filter "community_all" and no "42" key does nothing.
        communityAdapter.onItemClickListener = v -> {
            String communityId = (String) v.getTag();
            if(!TextUtils.isEmpty(communityId) && (filter.equals("community_friends") || communities.containsKey(communityId))) {
                Bundle b = new Bundle();
                b.putString("communityId", communityId);
                b.putString("communityType", "public");
                CommunityFragment fragment = new CommunityFragment();
                fragment.setArguments(b);

                postFragmentEvent(fragment);
            }
        };

        // Only these five views use this fragment as their click listener. The tab ids are not in
        // the `onClick` switch, so they reach `super.onClick`.
        tabHomeButton.setOnClickListener(this);
        tabFeedButton.setOnClickListener(this);
        tabStoreButton.setOnClickListener(this);
        communitiesFilter.setOnClickListener(this);
        friendsFilter.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes login results on to `callbackManager`, which dispatches them to the
        // `FacebookCallback` registered in `onClick`.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a pageview on every resume, whatever the current mode.
        AnalyticsTracker.trackPageview(analytics, getActivity(), "Communities");

        // After the first view creation, every resume reloads the current mode, for example on
        // returning from a `CommunityFragment`.
        if(viewCreated) {
            refreshCommunities();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewCreated = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.communitiesFilter:
                AnalyticsTracker.trackEvent(analytics, "Communities", "changeFilterPublic");

                // Switching back to all happens at once: set the mode, restyle the tabs, put the
                // community adapter back, then reload.
                filter = "community_all";
                if (isListNotificationEnabled()) {
                    communitiesMessageNotification.setVisibility(View.VISIBLE);
                }

                updateFilterState();
                communitiesList.setAdapter(communityAdapter);
                refreshCommunities();
                break;

            case R.id.friendsFilter:
                // The banner is hidden right away, but `filter` stays unchanged here. Friends mode
                // begins only when `loadFriends` gets a result.
                communitiesMessageNotification.setVisibility(View.GONE);

                AnalyticsTracker.trackEvent(analytics, "Communities", "changeFilterPrivate");

                // A successful login links the token and then loads friends. Cancel and error both
                // post `HideProgressDialogEvent`. They show a toast only while attached, because
                // `getActivity()` is null after detach.
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                userManager.linkService("facebook", loginResult.getAccessToken().getToken());
                                loadFriends();
                            }

                            @Override
                            public void onCancel() {
                                eventBus.post(new HideProgressDialogEvent());
                                if(getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.ERROR_PERMISSIONS_OCCURED, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                eventBus.post(new HideProgressDialogEvent());
                                if(getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                // With no current token the user gets the login dialog. With a token, the granted
                // permissions are asked for first.
                if(AccessToken.getCurrentAccessToken() != null) {
                    // Asynchronous GET of "/{userId}/permissions" for the token's user. The lambda
                    // runs when the response arrives, possibly after the fragment has detached.
                    new GraphRequest(
                            AccessToken.getCurrentAccessToken(),
                            "/" + AccessToken.getCurrentAccessToken().getUserId() + "/permissions",
                            null,
                            HttpMethod.GET,
                            response -> {
                                if(hasAllPermissionsGranted(response)) {
                                    loadFriends();
                                } else {
                                    // `getResources` needs an attached fragment, so the dialog is
                                    // built only while added.
                                    if(isAdded()) {
                                        Bundle args = new Bundle();
                                        args.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "FACEBOOK", getResources().getString(R.string.FACEBOOK)));
                                        args.putString("dialogText", ContentText.getTextOrDefault(configCache, "COMMUNITIES_FRIENDS_PERMISSIONS", getResources().getString(R.string.COMMUNITIES_FRIENDS_PERMISSIONS)));
                                        args.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "CONFIRM_LABEL", getResources().getString(R.string.CONFIRM_LABEL)));
                                        args.putString("dialogAction", "addfacebook");

                                        DialogFragment dialogFragment = new GenericDialogFragment();
                                        dialogFragment.setArguments(args);

                                        if(getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                                            dialogFragment.show(getActivity().getSupportFragmentManager(),"noNetworkDialogFragment");
                                        }
                                    }
                                }
                            }
                    )
                            .executeAsync();
                } else {
                    // Same dialog as the missing-permission case, but with the login text under
                    // key "COMMUNITIES_LOGIN_FACEBOOK".
                    if(isAdded()) {
                        Bundle args = new Bundle();
                        args.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "FACEBOOK", getResources().getString(R.string.FACEBOOK)));
                        args.putString("dialogText", ContentText.getTextOrDefault(configCache, "COMMUNITIES_LOGIN_FACEBOOK", getResources().getString(R.string.COMMUNITIES_LOGIN_FACEBOOK)));
                        args.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "CONFIRM_LABEL", getResources().getString(R.string.CONFIRM_LABEL)));
                        args.putString("dialogAction", "addfacebook");

                        DialogFragment dialogFragment = new GenericDialogFragment();
                        dialogFragment.setArguments(args);

                        if(getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                            dialogFragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                        }
                    }
                }
                break;

            default:
                // Tab buttons and any other ids are handled by `BaseFragment.onClick`.
                super.onClick(view);
                break;
        }
    }

    @Subscribe
    public void onCommunitiesAddFacebookEvent(CommunitiesAddFacebookEvent event) {
        AnalyticsTracker.trackEvent(analytics, "Communities", "addFacebook");
        LoginManager.getInstance().logInWithReadPermissions(this , permissions);
    }

    @Subscribe
    public void onCommunitiesMessageReceivedEvent(KeyValuePair event) {
        super.handleTopicSubscription(event, false);
    }

    @Subscribe
    public void onCommunitiesShowMessageNotificationEvent(CommunitiesShowMessageNotificationEvent event) {
        if(filter.equals("community_all")) {
            communitiesMessageNotification.setVisibility(View.VISIBLE);
        } else if(filter.equals("community_friends")) {
            loadFriends();
        } else {
            Disposable d = communityRepository.getCommunities()
                    .compose(bindToLifecycle())
                    .subscribe(communities -> {
                        // The lambda parameter `communities` shadows the field, so the field is
                        // re-read from the cache through `this`.
                        this.communities = communityRepository.getCachedCommunities();

                        // A null or empty result leaves the items already in the adapter.
                        if(communities != null && !communities.isEmpty()) {
                            communityAdapter.clear();
                            communityAdapter.items = new ArrayList<>();
                            communityAdapter.populate(communities);
                            communityAdapter.notifyDataSetChanged();
                        }

                        hideRefresh();
                    }, throwable -> {
                        communitiesListRefresh.setRefreshing(false);
                        errorAction.accept(throwable);
                    });
            compositeDisposable.add(d);
        }
    }

    /**
     * Reads "/me/friends" with the current token and passes the returned "data" array to
     * `communityRepository.addFriends`. A Graph error (no JSON body) or a body without "data"
     * leaves the list unchanged, stops the refresh spinner and goes to errorAction.
     */
    final void loadFriends() {
        GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                response -> {
                    // A null response does nothing at all, so the spinner keeps its current state.
                    if(response != null) {
                        JSONObject responseJson = response.getJSONObject();
                        if (responseJson == null) {
                            hideRefresh();
                            // A body-less response always stops the spinner. It reaches
                            // `errorAction` only when the response also carries an error.
                            if (response.getError() != null) errorAction.accept(response.getError().getException());
                            return;
                        }

                        try {
                            JSONArray ja = responseJson.getJSONArray("data");
                            if (ja == null) {
                                return;
                            }

                            // The whole "data" array goes to `communityRepository.addFriends`.
                            // Success is the only place that switches to friends mode: it sets the
                            // filter, restyles the tabs and shows the friends adapter, even when
                            // the list is empty.
                            Disposable d = communityRepository.addFriends(ja)
                                    .compose(bindToLifecycle())
                                    .subscribe(friends -> {
                                        filter = "community_friends";
                                        updateFilterState();
                                        communitiesList.setAdapter(friendsAdapter);

                                        this.friends = friends;

                                        // An empty or null list keeps the friends adapter's old
                                        // items, although the mode has already switched.
                                        if(friends != null && !friends.isEmpty()) {
                                            friendsAdapter.clear();
                                            friendsAdapter.items = new ArrayList<>();
                                            friendsAdapter.addItems(friends);

                                            // `allRead` stays true only while each friend has
                                            // `unread == false`, and once false it stays false.
                                            // For example, unread flags [false, true, false] end
                                            // with false.
                                            boolean allRead = true;
                                            for(User friend : friends) {
                                                if(allRead && friend.unread == false) {
                                                    allRead = true;
                                                } else {
                                                    allRead = false;
                                                }
                                            }

                                            friendsAdapter.notifyDataSetChanged();

                                            if(allRead) {
                                                // Notification prefs are cleared only when no friend
                                                // is unread.
                                                clearNotificationPrefs();
                                            }
                                        }

                                        hideRefresh();
                                    }, throwable -> {
                                        communitiesListRefresh.setRefreshing(false);
                                        errorAction.accept(throwable);
                                    });
                            compositeDisposable.add(d);
                        } catch (JSONException e) {
                            hideRefresh();
                            errorAction.accept(e);
                        }
                    }
                }
        ).executeAsync();
    }

    // true only when every entry of the permissions response has status "granted"
    private static boolean hasAllPermissionsGranted(GraphResponse response) {
        // A null response or a body-less response counts as not granted.
        if(response == null) {
            return false;
        }

        JSONObject responseJson = response.getJSONObject();
        if(responseJson == null) {
            return false;
        }

        try {
            JSONArray ja = responseJson.getJSONArray("data");
            if(ja == null) {
                return false;
            }

            // An empty "data" array returns true, because the loop never runs.
            boolean allPermissionsGranted = true;

            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = (JSONObject) ja.get(i);
                // The first status that is not "granted" fixes the result at false. For example,
                // granted, declined, granted returns false.
                if(allPermissionsGranted && jo.getString("status").equals("granted")) {
                    allPermissionsGranted = true;
                } else {
                    allPermissionsGranted = false;
                }
            }

            return allPermissionsGranted;
        } catch (JSONException e) {
        }

        // Reached when parsing throws, for example on a missing "data" or "status", so the answer
        // is false.
        return false;
    }

    /**
     * Only the two known modes change the styling. In each, the active tab turns non-clickable
     * with dark text and its underline, and the other turns clickable and grey without one. Any
     * other value leaves the tabs as they were.
     */
    final void updateFilterState() {
        if(filter.equals("community_all")) {
            communitiesFilter.setClickable(false);
            friendsFilter.setClickable(true);

            communitiesFilterText.setTextColor(getColorCompat(R.color.c030303));
            friendsFilterText.setTextColor(getColorCompat(R.color.ca4aab3));

            communitiesFilterLine.setVisibility(View.VISIBLE);
            friendsFilterLine.setVisibility(View.GONE);
        } else if(filter.equals("community_friends")) {
            communitiesFilter.setClickable(true);
            friendsFilter.setClickable(false);

            communitiesFilterText.setTextColor(getColorCompat(R.color.ca4aab3));
            friendsFilterText.setTextColor(getColorCompat(R.color.c030303));

            communitiesFilterLine.setVisibility(View.GONE);
            friendsFilterLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on every success path and most failure paths so the pull-to-refresh spinner stops.
     */
    final void hideRefresh() {
        communitiesListRefresh.setRefreshing(false);
    }

    private void refreshCommunities() {
        // Runs through `post` on the refresh view, so the spinner is switched on from that view's
        // message queue before loading starts.
        communitiesListRefresh.post(() -> {
            communitiesListRefresh.setRefreshing(true);

            if(filter.equals("community_friends")) {
                loadFriends();
            } else {
                // Both success and error turn the spinner off. Results are bound to the lifecycle
                // and kept in `compositeDisposable`.
                Disposable d = communityRepository.getCommunities()
                        .compose(bindToLifecycle())
                        .subscribe(communities -> {
                            // The field is re-read from `communityRepository` even when the result is empty,
                            // so tap checks follow its current map.
                            this.communities = communityRepository.getCachedCommunities();

                            if(communities != null && !communities.isEmpty()) {
                                communityAdapter.clear();
                                communityAdapter.items = new ArrayList<>();
                                communityAdapter.populate(communities);
                                communityAdapter.notifyDataSetChanged();
                            }

                            hideRefresh();
                        }, throwable -> {
                            communitiesListRefresh.setRefreshing(false);
                            errorAction.accept(throwable);
                        });
                compositeDisposable.add(d);
            }
        });
    }
}
