/*
 * Robolectric tests of the live show screen against a stub backend that is put live before
 * sign-in. They cover opening the show from home's live card, the player starting after the
 * pre-roll wait, and the chat: its load, periodic refresh, sending and pushes. They also cover
 * choosing another chat, including a friend's through held Graph requests, the Facebook login
 * path, the vote button against open polls, and the options tooltip. tapLiveCard returns the
 * intent home started. openShow builds ShowActivity from that intent and waits for the default
 * community's three messages. The show field holds the activity for the other helpers.
 */
package pt.iol.likeme.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import pt.iol.likeme.R;
import pt.iol.likeme.TestBackend;
import pt.iol.likeme.repository.Services;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.ShowActivity;
import pt.iol.likeme.push.MyFirebaseMessagingService;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.community.GraphRequests;
import pt.iol.likeme.ui.show.fragments.ShowChooseChatFragment;
import pt.iol.likeme.ui.show.fragments.ShowFragment;
import pt.iol.likeme.ui.task.fragments.TasksFragment;
import pt.iol.likeme.ui.task.fragments.TasksPollDetailFragment;
import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShowTest {
    private StubServer server;
    private BaseFragment services;
    /**
     * Set by openShow or by a test; options and chooser read it, so the activity must be built
     * first.
     */
    private ShowActivity show;

    @Before
    public void signInWhileTheShowIsLive() throws Exception {
        server = TestBackend.start();
        // Live mode is set before sign-in and before home loads, so home shows the live card.
        server.goLive();
        services = Services.signedIn("ana.sousa", "segredo1");
    }

    /** Taps home's live card and starts the activity it asks for. */
    private Intent tapLiveCard() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView home = main.get().findViewById(R.id.homeList);
        // Waits until the home list has more than one row, then idles so the live card is bound
        // and visible.
        TestBackend.await(() -> home.getAdapter() != null && home.getAdapter().getCount() > 1);
        TestBackend.idle();
        View liveCard = main.get().findViewById(R.id.showLiveItem);
        assertEquals(View.VISIBLE, liveCard.getVisibility());
        liveCard.performClick();
        // The card starts an activity; its intent is returned, not run.
        Intent started = TestBackend.awaitStarted();
        // Pausing and stopping home leaves the show as the only resumed activity once it is built.
        main.pause().stop();
        return started;
    }

    /** Opens the show from home's live card; its chat is the show's community (c3: three messages). */
    private ListView openShow() throws Exception {
        return openShow(tapLiveCard());
    }

    private ListView openShow(Intent intent) throws Exception {
        show = Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
        ListView chat = show.findViewById(R.id.chat_list);
        // The default community, c3, holds three messages.
        TestBackend.await(() -> chat.getCount() == 3);
        return chat;
    }

    private static String text(ListView list, int position) {
        // The row view is built afresh with no recycled view, so positions off screen can be read
        // as well.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.communityMessageContent)).getText().toString();
    }

    /** Opens the options tooltip and returns its content. */
    private View options() {
        show.findViewById(R.id.settings_button).performClick();
        // The tooltip is a PopupWindow, found as the application shadow's latest popup.
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        return tooltip.getContentView();
    }

    /** Opens the chat chooser (option "choose chat") and returns its list once it holds count rows. */
    private ListView chooser(int count) throws Exception {
        options().findViewById(R.id.tooltip_chat_l).performClick();
        // The chooser is a dialog fragment under the tag "dialogFragment", and the wait also needs
        // its view, which exists only after the fragment is created.
        TestBackend.await(() -> show.getSupportFragmentManager().findFragmentByTag("dialogFragment") instanceof ShowChooseChatFragment
                && ((ShowChooseChatFragment) show.getSupportFragmentManager().findFragmentByTag("dialogFragment")).getView() != null);
        View dialog = show.getSupportFragmentManager().findFragmentByTag("dialogFragment").getView();
        ListView list = dialog.findViewById(R.id.chat_list);
        // The chooser fills its list from the server, so the wait holds until the expected count
        // arrives.
        TestBackend.await(() -> list.getCount() == count);
        return list;
    }

    /** With a Facebook session (user 10001), opens the chat chooser and taps its friends button. */
    private ListView friendsChooser() throws Exception {
        // A current access token for user 10001 that grants user_friends gives the friends button
        // a session to use.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "0", "10001", Arrays.asList("user_friends"),
                null, null, null, null, null, null));
        // Five community rows must load before the friends button is tapped.
        ListView list = chooser(5);
        show.getSupportFragmentManager().findFragmentByTag("dialogFragment").getView().findViewById(R.id.action_bar_friends).performClick();
        return list;
    }

        private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void liveCardOpensTheShowThatPlaysTheStreamAfterThePreRollAndBackClosesIt() throws Exception {
        Intent intent = tapLiveCard();
        assertEquals(ShowActivity.class.getName(), intent.getComponent().getClassName());
        // The stream URL points at the backend's media clip.
        assertTrue(intent.getStringExtra("streamUrl").endsWith("/media/clip.wav"));

        show = Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
        JWPlayerView player = show.findViewById(R.id.player);
        List<String> events = new ArrayList<>();
        // The listener records every play event, so the test can wait for the first one.
        player.addOnPlayListener(e -> events.add("play"));
        // The pre-roll is asked for first; the stand-in ad service sends none, so after the
        // show's 6-second ad timeout the stream plays alone.
        TestBackend.idleFor(Duration.ofSeconds(5));
        // At five seconds the six-second ad wait has not ended, so the player is still idle.
        assertEquals(PlayerState.IDLE, player.getState());
        // Up to 500 rounds of 20 ms scheduled time plus 5 ms real sleep, about 10 s of scheduled
        // time; the loop ends as soon as a play event has arrived.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            TestBackend.idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertEquals(List.of("play"), events);

        // The back key on the show finishes the activity.
        show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(show.isFinishing());
    }

    @Test
    public void theShowsChatLoadsSendsAndReceives() throws Exception {
        ListView chat = openShow();
        assertEquals("Espero que o Miguel fique.", text(chat, 1));

        // A message that no push brings comes with the 15-second refresh, once.
        server.say("c3", "u2", "Força!");
        // Fifteen seconds of scheduled time triggers the chat's periodic refresh, which brings the
        // message no push carried.
        TestBackend.idleFor(Duration.ofSeconds(15));
        TestBackend.await(() -> chat.getCount() == 4);
        assertEquals("Força!", text(chat, 3));

        ((TextView) show.findViewById(R.id.comment_text)).setText(" Vai Miguel!\n ");
        // The sent text shows at once, trimmed of its surrounding spaces and newline, before the
        // server replies: five rows right after the click.
        show.findViewById(R.id.comment_send).performClick();
        assertEquals(5, chat.getCount());
        assertEquals("Vai Miguel!", text(chat, 4));
        // Reads c3's newest message straight from the API to confirm that the server got the
        // trimmed text.
        TestBackend.await(() -> services.communityRepository.api.getMessages("c3", null, "1").blockingGet()
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("message").getAsString().equals("Vai Miguel!"));

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // say returns the message in the form a push carries it.
        String message = server.say("c3", "u2", "Vai Joana!");
        // deliverMessage hands the push to the app's messaging service as though it came on the
        // topic community-c3.
        assertTrue(FirebaseMessaging.deliverMessage(service, new RemoteMessage("/topics/community-c3", Map.of("message", message), null)));
        TestBackend.await(() -> chat.getCount() == 6);
        assertEquals("Vai Joana!", text(chat, 5));
    }

    @Test
    public void theChosenChatIsShownAndRemembered() throws Exception {
        ListView chat = openShow();
        ListView communities = chooser(5);
        // The current chat (c3, second highlight) has no arrow.
        assertEquals(View.GONE, row(communities, 2).findViewById(R.id.communityArrow).getVisibility());
        row(communities, 1).findViewById(R.id.communityItem).performClick();
        // Row 1 is c1, which holds two messages.
        TestBackend.await(() -> chat.getCount() == 2);
        assertEquals("Parabéns, Joana!", text(chat, 0));
        // The choice is stored, and the push topics follow it: c1 is subscribed and c3 dropped.
        assertEquals("c1", services.showStateStore.getChatShown().id);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("community-c1"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("community-c3"));

        // hold keeps Graph requests pending until answered, so the test supplies each reply;
        // release in finally frees them even if a step fails.
        GraphRequests facebook = GraphRequests.hold();
        try {
            ListView list = friendsChooser();
            // The permissions reply grants user_friends, so the friends request follows.
            facebook.answer("/10001/permissions", "{\"data\": [{\"permission\": \"user_friends\", \"status\": \"granted\"}]}");
            facebook.answer("/me/friends", "{\"data\": [{\"name\": \"Rui Costa\", \"id\": \"10002\"}]}");
            // Two rows: the friends list with its one friend.
            TestBackend.await(() -> list.getCount() == 2);
            row(list, 1).findViewById(R.id.communityItem).performClick();
        } finally {
            facebook.release();
        }
        // The friend's private chat, with user u2, replaces the community chat.
        TestBackend.await(() -> chat.getCount() == 2 && text(chat, 0).equals("Estás a ver o programa?"));
        assertEquals("u2", services.showStateStore.getChatShown().id);

        // A private push without a sender is not the partner's: it shows the badge.
        View badge = show.findViewById(R.id.tab_message_notification);
        assertEquals(View.GONE, badge.getVisibility());
        // The push arrives on the user's own topic and carries no sender field.
        assertTrue(FirebaseMessaging.deliverMessage(Robolectric.setupService(MyFirebaseMessagingService.class), new RemoteMessage("/topics/user-u1",
                Map.of("message", "{\"id\": \"d10\", \"type\": \"text\", \"message\": \"Olá\"}"), null)));
        TestBackend.await(() -> badge.getVisibility() == View.VISIBLE);
        // The message is not added to the open partner chat, which keeps its two rows.
        assertEquals(2, chat.getCount());

        // A new show screen (the screen turns) opens on the chat chosen.
        show.recreate();
        // recreate gives the activity new views, so the list is looked up again; it must show the
        // remembered chat's messages.
        ListView again = show.findViewById(R.id.chat_list);
        TestBackend.await(() -> again.getCount() == 2 && text(again, 1).equals("Sim, a gala está ótima!"));
    }

    @Test
    public void theFacebookLoginStartedFromTheChatChooserAnswersTheChooser() throws Exception {
        ActivityController<ShowActivity> controller = Robolectric.buildActivity(ShowActivity.class, tapLiveCard()).setup();
        show = controller.get();
        ListView chat = show.findViewById(R.id.chat_list);
        TestBackend.await(() -> chat.getCount() == 3);
        // With no current token, the friends button asks to connect a Facebook session.
        AccessToken.setCurrentAccessToken(null);
        chooser(5);
        ShowChooseChatFragment chooser = (ShowChooseChatFragment) show.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        chooser.getView().findViewById(R.id.action_bar_friends).performClick();
        // With no Facebook session the app asks to connect it; the user agrees.
        TestBackend.idle();
        show.getSupportFragmentManager().findFragmentByTag("dialogFragment").getView().findViewById(R.id.genericDialogPositiveButton).performClick();
        ShadowActivity.IntentForResult login = shadowOf(show).getNextStartedActivityForResult();
        // The login screen covers the show, then gives up.
        controller.pause();
        TestBackend.idle();
        controller.resume();
        // The login comes back cancelled.
        shadowOf(show).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        TestBackend.idle();
        // The chooser stays added and a permissions error toast is shown.
        assertTrue(chooser.isAdded());
        assertEquals(show.getString(R.string.ERROR_PERMISSIONS_OCCURED), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChatChooserClosedBeforeFacebookAnswersLeavesTheAnswer() throws Exception {
        openShow();
        GraphRequests facebook = GraphRequests.hold();
        try {
            ListView list = friendsChooser();
            // Picking a row closes the chooser while the permissions request is still held.
            row(list, 1).findViewById(R.id.communityItem).performClick();
            TestBackend.await(() -> show.getSupportFragmentManager().findFragmentByTag("dialogFragment") == null);
            // The declined answer arrives only after the chooser is gone.
            facebook.answer("/10001/permissions", "{\"data\": [{\"permission\": \"user_friends\", \"status\": \"declined\"}]}");
        } finally {
            facebook.release();
        }
        TestBackend.idle();
        // The late answer opens no dialog.
        assertNull(show.getSupportFragmentManager().findFragmentByTag("dialogFragment"));
    }

    @Test
    public void voteButtonFollowsTheOpenPollsAndOpensThePollOrTheList() throws Exception {
        openShow();
        // The stream plays once the pre-roll wait is over.
        TestBackend.idleFor(Duration.ofSeconds(7));
        View vote = show.findViewById(R.id.vote_button);
        TestBackend.await(() -> vote.getVisibility() == View.VISIBLE);

        // Two open polls: the task list of the open ones.
        vote.performClick();
        TestBackend.await(() -> show.getSupportFragmentManager().findFragmentById(R.id.show_content_frame) instanceof TasksFragment);
        // With two open polls the tap opens the task list limited to active ones.
        assertTrue(show.getSupportFragmentManager().findFragmentById(R.id.show_content_frame).getArguments().getBoolean("onlyShowActive"));
        show.findViewById(R.id.tasksBackButton).performClick();
        TestBackend.await(() -> show.getSupportFragmentManager().findFragmentById(R.id.show_content_frame) instanceof ShowFragment);

        // Read again after going back, from the views now in the content frame.
        View voteNow = show.findViewById(R.id.vote_button);
        TestBackend.await(() -> voteNow.getVisibility() == View.VISIBLE);

        // The editors close one: a tap opens the other.
        server.setPollStatus("q2", "closed");
        // With one poll open, the tap opens that poll's detail dialog directly.
        voteNow.performClick();
        TestBackend.await(() -> show.getSupportFragmentManager().findFragmentByTag("dialogFragment") instanceof TasksPollDetailFragment);
        assertEquals("q1", show.getSupportFragmentManager().findFragmentByTag("dialogFragment").getArguments().getString("pollId"));

        // They close it too: the check 30 seconds on hides the button.
        server.setPollStatus("q1", "closed");
        // Thirty seconds of scheduled time runs the poll check, which hides the button once no
        // poll is open.
        TestBackend.idleFor(Duration.ofSeconds(30));
        TestBackend.await(() -> voteNow.getVisibility() == View.GONE);
    }

    @Test
    public void aVoteTapWhenNoPollIsOpenAnyMoreShowsTheToast() throws Exception {
        openShow();
        View vote = show.findViewById(R.id.vote_button);
        TestBackend.await(() -> vote.getVisibility() == View.VISIBLE);
        // Both polls close after the button has shown, so the tap finds none open.
        server.setPollStatus("q1", "closed");
        server.setPollStatus("q2", "closed");
        vote.performClick();
        TestBackend.await(() -> "Esta votação não está disponível.".equals(ShadowToast.getTextOfLatestToast()));
        // The failed tap also hides the button.
        assertEquals(View.GONE, vote.getVisibility());
    }

    @Test
    public void optionsTurnTvModeAndTheChatOnAndOffAndTheControlsHideByThemselves() throws Exception {
        Intent intent = tapLiveCard();
        // Landscape is set before the show is built, so it inflates with the landscape
        // configuration, where tv mode is offered.
        RuntimeEnvironment.setQualifiers("+land");
        ListView chat = openShow(intent);
        View close = show.findViewById(R.id.close_button);
        // Six idle seconds let the controls fade out to alpha 0.
        TestBackend.idleFor(Duration.ofSeconds(6));
        assertEquals(0f, close.getAlpha(), 0f);
        // Tapping the player brings the controls back within a second.
        show.findViewById(R.id.player_click).performClick();
        TestBackend.idleFor(Duration.ofSeconds(1));
        assertEquals(1f, close.getAlpha(), 0f);

        options().findViewById(R.id.tooltip_chat_hide_l).performClick();
        // Hiding the chat empties the list and hides the text input.
        assertEquals(0, chat.getCount());
        assertEquals(View.INVISIBLE, show.findViewById(R.id.comment_text).getVisibility());
        options().findViewById(R.id.tooltip_chat_hide_l).performClick();
        // Showing it again reloads the three messages.
        TestBackend.await(() -> chat.getCount() == 3);
        assertEquals(View.VISIBLE, show.findViewById(R.id.comment_text).getVisibility());

        View tvMode = options().findViewById(R.id.tooltip_tv_l);
        assertEquals(View.VISIBLE, tvMode.getVisibility());
        // TV mode hides the chat, the input and the vote button together.
        tvMode.performClick();
        assertEquals(View.GONE, chat.getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.chat_input).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.vote_button).getVisibility());
        options().findViewById(R.id.tooltip_tv_l).performClick();
        assertEquals(View.VISIBLE, chat.getVisibility());
    }
}
