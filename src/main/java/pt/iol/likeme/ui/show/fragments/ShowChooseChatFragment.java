/*
 * Shows a dialog for picking a chat, with an "all" tab that lists communities from
 * CommunityRepository and a "friends" tab that lists Facebook friends once a Facebook session with
 * the user_friends permission exists. chatFilter holds the current tab, and refreshChats reads it
 * to choose which list to load; swipe-to-refresh and every resume after the view exists both run
 * refreshChats. Picking a community posts ChatSelectedEvent on the EventBus and closes the dialog.
 * A friends click checks the granted permissions with a Graph request or, failing that, shows a
 * GenericDialogFragment; a CommunitiesAddFacebookEvent then starts the login, whose result comes
 * back through onActivityResult to the callback registered on that click. The dialog listens on
 * the bus from onStart until onDismiss, and a pause closes it unless that login is open.
 */
package pt.iol.likeme.ui.show.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.trello.rxlifecycle3.components.support.RxDialogFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.likeme.AppApplication;
import pt.iol.likeme.R;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.error.ErrorAction;
import pt.iol.likeme.repository.CommunityRepository;
import pt.iol.likeme.repository.ConfigCache;
import pt.iol.likeme.repository.ShowStateStore;
import pt.iol.likeme.repository.UserManager;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.community.events.CommunitiesAddFacebookEvent;
import pt.iol.likeme.ui.show.adapters.ShowChatListAdapter;
import pt.iol.likeme.ui.show.adapters.ShowFriendsListAdapter;
import pt.iol.likeme.ui.show.model.ChatSelectedEvent;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Extending RxDialogFragment gives bindToLifecycle, which ties each repository stream below to
 * this dialog's lifecycle.
 */
public class ShowChooseChatFragment extends RxDialogFragment {

    /**
     * The two values chatFilter may hold. Comparisons use equals, so any other string matches
     * neither tab and refreshChats treats it as the all tab.
     */
    private final static String CHAT_ALL = "chat_all";
    private final static String CHAT_FRIENDS = "chat_friends";
    /**
     * Starts on the all tab, which matches the clickable states set in onCreateView; refreshChats
     * loads friends only when this equals CHAT_FRIENDS.
     */
    public String chatFilter = CHAT_ALL;
    @BindView(R.id.action_bar_all)
    RelativeLayout actionBarAll;
    @BindView(R.id.action_bar_all_text)
    TextView actionBarAllText;
    @BindView(R.id.action_bar_all_line)
    View actionBarAllLine;

    @BindView(R.id.action_bar_friends)
    RelativeLayout actionBarFriends;
    @BindView(R.id.action_bar_friends_text)
    TextView actionBarFriendsText;
    @BindView(R.id.action_bar_friends_line)
    View actionBarFriendsLine;

    /**
     * The marker follows the "notifList" preference: it is shown on the all tab when the flag is
     * set and hidden on any friends click.
     */
    @BindView(R.id.tab_message_notification)
    RelativeLayout tabMessageNotification;
    @Inject
    public EventBus eventBus;
    @BindView(R.id.chat_list)
    ListView chatList;
    @Inject
    public ErrorAction errorAction;
    @BindView(R.id.chat_list_refresh)
    SwipeRefreshLayout chatListRefresh;
    @Inject
    public UserManager userManager;
    @Inject
    public ConfigCache configCache;
    @Inject
    public SharedPreferences preferences;
    @Inject
    public CommunityRepository communityRepository;
    @Inject
    public ShowStateStore showStateStore;
    @Inject
    public FirebaseAnalytics analytics;
    /**
     * Both adapters are built in onCreateView with empty lists, and chatList swaps between them as
     * the tab changes.
     */
    ShowChatListAdapter chatAdapter;
    /**
     * Holds the last list returned by addFriends, which may be null or empty; every friends load
     * overwrites it.
     */
    public List<User> friendItems;
    /**
     * The read permission that the login in onCommunitiesAddFacebookEvent asks for. Arrays.asList
     * gives a fixed-size list.
     */
    List<String> permissions = Arrays.asList("user_friends");
    /**
     * Created in onCreateView; onActivityResult forwards login results to it, and it then calls
     * the callback that the friends click registered.
     */
    CallbackManager callbackManager;

    public Typeface boldTypeface;
    public Typeface semiboldTypeface;
    public Typeface regularTypeface;
    public Typeface ultraTypeface;

    ShowFriendsListAdapter friendsAdapter;
    /**
     * Collects the repository subscriptions made by refreshChats and loadFacebookFriends.
     */
    public CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Becomes true once the view exists, so onResume refreshes only after chatListRefresh and the
     * adapters are bound; nothing resets it.
     */
    private boolean viewReady;
    /**
     * True while the Facebook login started here is open; the pause it causes keeps the dialog.
     */
    private boolean loggingIn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run before onCreateView, which reads configCache and preferences.
        // Without an activity nothing is injected and the typefaces stay null.
        if (getActivity() != null) {
            ((AppApplication) getActivity().getApplication()).appComponent.inject(this);

            // Replaces the injected analytics instance with the one obtained from the activity.
            this.analytics = FirebaseAnalytics.getInstance(getActivity());

            // The four typefaces load from app assets. Only the bold one is used in this class;
            // the fields are public.
            this.boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwbold.ttf");
            this.semiboldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwsemibold.ttf");
            this.regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwregular.ttf");
            this.ultraTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwultra.ttf");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.show_chat_list, container, false);

        // Binds every @BindView field from rootView, so these views can be used only after this
        // call.
        ButterKnife.bind(this, rootView);

        this.actionBarFriendsText.setTypeface(this.boldTypeface);
        this.actionBarAllText.setTypeface(this.boldTypeface);

        callbackManager = CallbackManager.Factory.create();

        //atualizar as textos dos action bars
        this.actionBarAllText.setText(ContentText.getTextOrDefault(this.configCache, "COMMUNITIES_ALL", this.getResources().getString(R.string.COMMUNITIES_ALL)));
        // Each label is read from configCache under the given key, with the bundled string
        // resource passed as the default.
        this.actionBarFriendsText.setText(ContentText.getTextOrDefault(this.configCache, "COMMUNITIES_FRIENDS", this.getResources().getString(R.string.COMMUNITIES_FRIENDS)));

        //verificar notificacoes
        if (this.isNotificationsEnabled()) {
            this.tabMessageNotification.setVisibility(View.VISIBLE);
        }

        // Each adapter gets the activity, this fragment and a fresh empty list; the list starts
        // out showing chatAdapter.
        this.chatAdapter = new ShowChatListAdapter(this.getActivity(), this, new ArrayList<>());
        this.friendsAdapter = new ShowFriendsListAdapter(getActivity(), this, new ArrayList<>());

        this.chatList.setAdapter(chatAdapter);

        // Swipe-to-refresh reloads whichever tab chatFilter currently names.
        this.chatListRefresh.setOnRefreshListener(this::refreshChats);

        // Each row view carries its channel ID as its tag. The event always has the type "public",
        // and the dialog closes right after posting it.
        this.chatAdapter.itemClickListener = view -> {
            String channelID = (String) view.getTag();
            eventBus.post(new ChatSelectedEvent(channelID, "public"));
            dismiss();
        };

        //permitir que o onclick do action bar aconteca em cada click do botao (excepto para o item selecionado)
        //clickar em all action bar
        this.actionBarAll.setClickable(false);
        // The selected tab is made unclickable so that its listener runs only when switching tabs;
        // all starts out selected.
        this.actionBarFriends.setClickable(true);

        this.actionBarAll.setOnClickListener(view -> {

            //informar de forma visual ao utilizador que foi clicado em "all"
            this.chatFilter = CHAT_ALL;

            //verificar notificacoes
            if (this.isNotificationsEnabled()) {
                this.tabMessageNotification.setVisibility(View.VISIBLE);
            }

            // chatFilter was set to CHAT_ALL just above, so only this branch runs here: all turns
            // dark and underlined, while friends turns grey and clickable.
            if (this.chatFilter.equals(CHAT_ALL)) {

                this.actionBarAll.setClickable(false);
                this.actionBarFriends.setClickable(true);

                this.actionBarAllText.setTextColor(resolveColor(R.color.c030303));
                this.actionBarFriendsText.setTextColor(resolveColor(R.color.ca4aab3));

                this.actionBarAllLine.setVisibility(View.VISIBLE);
                this.actionBarFriendsLine.setVisibility(View.GONE);

            } else if (this.chatFilter.equals(CHAT_FRIENDS)) {

                this.actionBarAll.setClickable(true);
                this.actionBarFriends.setClickable(false);

                this.actionBarAllText.setTextColor(resolveColor(R.color.ca4aab3));
                this.actionBarFriendsText.setTextColor(resolveColor(R.color.c030303));

                this.actionBarAllLine.setVisibility(View.GONE);
                this.actionBarFriendsLine.setVisibility(View.VISIBLE);
            }

            //atualizar a lista do adaptador da lista das conversas
            this.chatList.setAdapter(chatAdapter);
            // Since chatFilter is CHAT_ALL, refreshChats loads communities into chatAdapter.
            this.refreshChats();

            //registar a mudanca de filtro - GA
            AnalyticsTracker.trackEvent(this.analytics, "Communities", "changeFilterPublic");

        });

        //clickar em friends
        this.actionBarFriends.setOnClickListener(v -> {

            //o bocado da notificacao deixa de mostrar
            tabMessageNotification.setVisibility(View.GONE);

            //registar a mudanca de filtro - GA
            AnalyticsTracker.trackEvent(this.analytics, "Communities", "changeFilterPrivate");

            // The callback is registered on each friends click, before the permission check, so a
            // login started later through the bus reports here. On success the token is linked
            // through userManager and the friends are loaded.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            userManager.linkService("facebook", loginResult.getAccessToken().getToken()); //autenticar o user atraves do facebook

                            // The friends request uses the SDK's current access token, which the
                            // successful login has just set.
                            loadFacebookFriends();

                        }

                        @Override
                        public void onCancel() {
                            // Cancel and error both post HideProgressDialogEvent and leave chatFilter and the
                            // list unchanged.
                            eventBus.post(new HideProgressDialogEvent());

                            //mostrar um Toast para informar o utilizador de erro da operacao ao tentar fazer login por meio do facebook
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), R.string.ERROR_PERMISSIONS_OCCURED, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            eventBus.post(new HideProgressDialogEvent());

                            //mostrar um Toast para informar o utilizador de erro da operacao ao tentar fazer login por meio do facebook
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
                        }

                    }
            );

            // A null current token means there is no Facebook session, so the permission check is
            // skipped and the user is asked to log in instead.
            if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
                // Asks Graph for this user's permission list. The reply arrives on a callback,
                // possibly after the dialog has closed.
                new GraphRequest(
                        com.facebook.AccessToken.getCurrentAccessToken(),
                        "/" + com.facebook.AccessToken.getCurrentAccessToken().getUserId() + "/permissions",
                        null,
                        HttpMethod.GET,
                        response -> {

                            // Every listed permission must be "granted". Otherwise the user is
                            // asked to grant them with the COMMUNITIES_FRIENDS_PERMISSIONS text.
                            if (allPermissionsGranted(response)) {

                                //aceder aos amigos do facebook (atraves da API)
                                loadFacebookFriends();

                            } else if (isAdded()) {
                                // getResources() needs the fragment attached, so the dialog is
                                // skipped when the chooser closed before the reply.
                                Bundle dialogFragmentBundle = new Bundle();

                                dialogFragmentBundle.putString("dialogTitle", ContentText.getTextOrDefault(ShowChooseChatFragment.this.configCache, "FACEBOOK", ShowChooseChatFragment.this.getResources().getString(R.string.FACEBOOK)));
                                dialogFragmentBundle.putString("dialogText", ContentText.getTextOrDefault(ShowChooseChatFragment.this.configCache, "COMMUNITIES_FRIENDS_PERMISSIONS", ShowChooseChatFragment.this.getResources().getString(R.string.COMMUNITIES_FRIENDS_PERMISSIONS)));
                                dialogFragmentBundle.putString("dialogPositiveText", ContentText.getTextOrDefault(ShowChooseChatFragment.this.configCache, "CONFIRM_LABEL", ShowChooseChatFragment.this.getResources().getString(R.string.CONFIRM_LABEL)));
                                dialogFragmentBundle.putString("dialogAction", "addfacebook");

                                DialogFragment dialogFragment = new GenericDialogFragment();
                                dialogFragment.setArguments(dialogFragmentBundle);

                                if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
                                    dialogFragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                            }

                        }).executeAsync();

            } else {

                // isAdded guards getResources here, as it does in the permission branch.
                if (this.isAdded()) {
                    Bundle dialogFragmentBundle = new Bundle();

                    dialogFragmentBundle.putString("dialogTitle", ContentText.getTextOrDefault(this.configCache, "FACEBOOK", this.getResources().getString(R.string.FACEBOOK)));
                    dialogFragmentBundle.putString("dialogText", ContentText.getTextOrDefault(this.configCache, "COMMUNITIES_LOGIN_FACEBOOK", this.getResources().getString(R.string.COMMUNITIES_LOGIN_FACEBOOK)));
                    dialogFragmentBundle.putString("dialogPositiveText", ContentText.getTextOrDefault(this.configCache, "CONFIRM_LABEL", this.getResources().getString(R.string.CONFIRM_LABEL)));
                    // Both dialogs carry the same "addfacebook" action and differ only in their
                    // text: this one asks for a login, the other asks for permissions.
                    dialogFragmentBundle.putString("dialogAction", "addfacebook");

                    DialogFragment dialogFragment = new GenericDialogFragment();
                    dialogFragment.setArguments(dialogFragmentBundle);

                    if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
                        dialogFragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                }

            }

        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.viewReady = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The check keeps a second onStart before onDismiss from registering twice, which EventBus
        // rejects with an exception.
        if (!this.eventBus.isRegistered(this)) {
            this.eventBus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

        // Unregistration happens only here, not in onStop, so the subscriber stays on the bus
        // while the activity is stopped.
        if (this.eventBus.isRegistered(this)) {
            this.eventBus.unregister(this);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Any pause of the host closes the dialog, so it is never resumed in a stale state, except the
     * pause of a Facebook login started here, whose result comes back to this dialog.
     */
    @Override
    public void onPause() {
        //fechar o fragmento
        if (!loggingIn) dismiss();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume logs a "Communities" page view, even before the view is ready.
        AnalyticsTracker.trackPageview(this.analytics, this.getActivity(), "Communities");

        if (this.viewReady) {
            refreshChats();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result clears the flag, whatever its requestCode, so a later pause closes
        // the dialog again.
        loggingIn = false;

        // callbackManager routes the login result to the FacebookCallback registered on the
        // friends click.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any CommunitiesAddFacebookEvent on the bus starts a Facebook login with the user_friends
     * permission.
     */
    @Subscribe
    public void onCommunitiesAddFacebookEvent(CommunitiesAddFacebookEvent event) {

        //numero de vezes que o user clicka no botao aderir aos amigos do FB - GA
        AnalyticsTracker.trackEvent(this.analytics, "Communities", "addFacebook");

        // The flag is set before the call, because the login opens another screen and the pause
        // that follows must not dismiss this dialog.
        loggingIn = true;
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    private void loadFacebookFriends() {
        // Requests the user's friends with the SDK's current access token; the reply is handled on
        // a callback.
        GraphRequest.newGraphPathRequest(
                com.facebook.AccessToken.getCurrentAccessToken(),
                "/me/friends",
                response -> {
                    // A null response leaves both the list and the refresh indicator untouched; a
                    // null JSON body or a missing "data" array leaves the list and stops the
                    // indicator.
                    if (null != response) {

                        JSONObject responseJson = response.getJSONObject();

                        if (responseJson != null) {
                            try {
                                // getJSONArray throws if "data" is absent or not an array. The
                                // catch below then stops the indicator and reports it.
                                JSONArray facebookFriendsArray = responseJson.getJSONArray("data");

                                if (facebookFriendsArray != null) {

                                    // The raw friend array goes to the repository, which emits a
                                    // list of users; bindToLifecycle ends the stream with the
                                    // dialog's lifecycle.
                                    Disposable friendsSubscription = communityRepository.addFriends(facebookFriendsArray)
                                            .compose(bindToLifecycle())
                                            .subscribe(friends -> {
                                                //definir o que mostrar na listview (como o estado atual esta definido para mostrar a lista das conversas todas, aqui informa-se ao user que vamos mostrar a lista dos amigos mesmo)
                                                this.chatFilter = CHAT_FRIENDS;

                                                //ler todas as definicoes da action bar a variar de um estado para o outro caso se clique nelas
                                                if (this.chatFilter.equals(CHAT_ALL)) {

                                                    this.actionBarAll.setClickable(false);
                                                    this.actionBarFriends.setClickable(true);

                                                    this.actionBarAllText.setTextColor(resolveColor(R.color.c030303));
                                                    this.actionBarFriendsText.setTextColor(resolveColor(R.color.ca4aab3));

                                                    this.actionBarAllLine.setVisibility(View.VISIBLE);
                                                    this.actionBarFriendsLine.setVisibility(View.GONE);

                                                } else if (this.chatFilter.equals(CHAT_FRIENDS)) {

                                                    // chatFilter was set to CHAT_FRIENDS just above, so
                                                    // only this branch runs: friends turns dark and
                                                    // underlined, while all turns grey and clickable.
                                                    this.actionBarAll.setClickable(true);
                                                    this.actionBarFriends.setClickable(false);

                                                    this.actionBarAllText.setTextColor(resolveColor(R.color.ca4aab3));
                                                    this.actionBarFriendsText.setTextColor(resolveColor(R.color.c030303));

                                                    this.actionBarAllLine.setVisibility(View.GONE);
                                                    this.actionBarFriendsLine.setVisibility(View.VISIBLE);
                                                }

                                                // The friends adapter is shown even when the list is
                                                // null or empty, in which case its earlier rows
                                                // stay.
                                                this.chatList.setAdapter(friendsAdapter);

                                                this.friendItems = friends;

                                                if (friends != null && !friends.isEmpty()) {

                                                    //inserir valores nos amigos
                                                    this.friendsAdapter.clear();
                                                    this.friendsAdapter.items = new ArrayList<>();
                                                    this.friendsAdapter.populate(friends);

                                                    //verificar se existe algum amigo nao lido e limpar o red dot apenas caso todos ja estejam lidos
                                                    boolean allRead = true;
                                                    // Once allRead is false it stays false, so it ends
                                                    // true only if no friend is unread. For read,
                                                    // unread, read it goes true, false, false.
                                                    for (User user : friends) {
                                                        if (user.unread || !allRead) {
                                                            allRead = false;
                                                        } else {
                                                            allRead = true;
                                                        }
                                                    }

                                                    this.friendsAdapter.notifyDataSetChanged();

                                                    //limpar a notificacao apenas caso todos os users sejam lidos
                                                    if (allRead) {
                                                        // Both notification flags are cleared only when
                                                        // every friend is read; a null or empty list skips
                                                        // this block.
                                                        clearNotificationFlags();
                                                    }
                                                }

                                                //stop refreshing
                                                stopRefreshing();

                                            }, throwable -> {
                                                //verificar o erro

                                                chatListRefresh.setRefreshing(false);

                                                // Repository failures stop the spinner and go to
                                                // errorAction.
                                                errorAction.accept(throwable);

                                            });

                                    subscriptions.add(friendsSubscription);

                                }

                            } catch (JSONException e) {
                                //fazer alguma coisa caso de erro
                                stopRefreshing();
                                // Also reached when "data" is missing or is not an array, as the
                                // comment above describes.
                                errorAction.accept(e);
                            }

                        } else {
                            // A Graph error has no JSON body: the list stays, the spinner stops
                            // and the error goes to errorAction.
                            stopRefreshing();
                            // When the response carries no error object, nothing is reported and
                            // only the spinner stops.
                            if (response.getError() != null) errorAction.accept(response.getError().getException());
                        }

                    }
                }).executeAsync();
    }

    /**
     * Returns true only when the reply has a "data" array in which every entry has the status
     * "granted". An empty array gives true; a null reply, no JSON body, a missing "data" or a
     * missing "status" gives false.
     */
    private static boolean allPermissionsGranted(@Nullable GraphResponse graphResponse) {
        if (graphResponse != null) {
            JSONObject jsonObject = graphResponse.getJSONObject();

            if (jsonObject != null) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    if (jsonArray != null) {
                        boolean permissionsGranted = true;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject permission = (JSONObject) jsonArray.get(i);

                            // Once one status is not "granted", permissionsGranted stays false.
                            // For granted, declined, granted it goes true, false, false and
                            // returns false.
                            if (permissionsGranted && permission.getString("status").equals("granted")) {
                                permissionsGranted = true;
                            } else {
                                permissionsGranted = false;
                            }
                        }

                        return permissionsGranted;
                    } else {
                        return false;
                    }

                } catch (JSONException e) {
                    return false;
                }
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    //funcao para poder parar a animacao da lista das conversas
    final void stopRefreshing() {
        // Called at the end of every successful load and on the JSON and Graph error paths.
        this.chatListRefresh.setRefreshing(false);
    }

    private void refreshChats() {

        // The work runs on the refresh view's message queue rather than at once, so the spinner is
        // started on the UI thread even when called during setup.
        this.chatListRefresh.post(() -> {

            this.chatListRefresh.setRefreshing(true);

            // The friends tab hands off to loadFacebookFriends, which stops the spinner on its own
            // paths.
            if (this.chatFilter.equals(ShowChooseChatFragment.CHAT_FRIENDS)) {
                //caso filtro actual seja amigos, populate a tabela dos amigos

                //aceder aos amigos do facebook (atraves da API)
                this.loadFacebookFriends();


            } else {

                Disposable communitiesSubscription = this.communityRepository.getCommunities()
                        .compose(bindToLifecycle())
                        .subscribe(communities -> {

                            // A null or empty result keeps the previous rows; only the spinner
                            // stops.
                            if (communities != null && !communities.isEmpty()) {
                                this.chatAdapter.clear();
                                this.chatAdapter.items = new ArrayList<>();
                                this.chatAdapter.populate(communities);
                                this.chatAdapter.notifyDataSetChanged();
                            }

                            //stop refreshing
                            stopRefreshing();

                        }, throwable -> {
                            //verificar o erro

                            chatListRefresh.setRefreshing(false);

                            errorAction.accept(throwable);
                        });

                this.subscriptions.add(communitiesSubscription);
            }

        });

    }

    private boolean isNotificationsEnabled() {
        // A missing "notifList" key counts as disabled.
        return this.preferences.getBoolean("notifList", false);
    }

    public final void clearNotificationFlags() {
        //definir para false todas as notificacoes
        SharedPreferences.Editor preferencesEditor = this.preferences.edit();

        preferencesEditor.putBoolean("notifApp", false);
        preferencesEditor.putBoolean("notifList", false);

        // commit writes both flags synchronously before returning.
        preferencesEditor.commit();
    }

    public final int resolveColor(int colorResId) {

        // Without an activity the method returns 0, which as a color int is fully transparent.
        if (this.getActivity() == null || this.getActivity().getResources() == null) {
            return 0;
        }

        // From API 23 ContextCompat resolves the color through the activity; older versions use
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return  ContextCompat.getColor(this.getActivity(), colorResId);
        } else {
            return this.getActivity().getResources().getColor(colorResId);
        }

    }

}
