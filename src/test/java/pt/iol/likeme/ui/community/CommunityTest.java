/*
 * Exercises the communities tab and community threads of MainActivity in Robolectric against the
 * stub server. signIn stores a session and sets up MainActivity; openCommunities and openThread
 * click through to a list and wait for an exact row count; row, text and badge render single rows
 * through the adapter. Tests change server state with say, setSetting and stop, and read it back
 * through the community repository's api with blockingGet. Facebook Graph calls are held by
 * GraphRequests and answered or failed by the test, and the hold is released after each test;
 * pushes go through MyFirebaseMessagingService via FirebaseMessaging.deliverMessage.
 */
package pt.iol.likeme.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.AccessToken;
import com.facebook.FacebookServiceException;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pt.iol.likeme.R;
import pt.iol.likeme.TestBackend;
import pt.iol.likeme.repository.Services;
import pt.iol.likeme.push.MyFirebaseMessagingService;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.community.fragments.CommunityFragment;
import pt.iol.likeme.ui.feed.fragments.FeedPostFragment;
import pt.iol.likeme.ui.home.SignedIn;
import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    private StubServer server;
    private BaseFragment services;
    private MainActivity main;
    private GraphRequests facebook;

    @Before
    public void startBackend() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void releaseFacebook() {
        if (facebook != null) {
            facebook.release();
        }
    }

    private void signIn(String user, String password) throws Exception {
        services = Services.signedIn(user, password);
        // Built without an intent and fully set up, so the home screen starts with the stored
        // session.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The communities tab: [highlights title, c1, c3, others title, c2]. */
    private ListView openCommunities() throws Exception {
        main.findViewById(R.id.tabCommunitiesButton).performClick();
        // The list exists only once the tab's fragment is inflated, hence the null check before
        // the count; 5 rows are the two section titles plus three communities.
        TestBackend.await(() -> main.findViewById(R.id.communitiesList) != null
                && ((ListView) main.findViewById(R.id.communitiesList)).getCount() == 5);
        return main.findViewById(R.id.communitiesList);
    }

    /** Opens the community of that row of the tab and waits for its messages (header row + messages). */
    private ListView openThread(int row, int messages) throws Exception {
        // Row indexes follow the tab layout: 2 is c3 and 4 is c2. The thread count is the header
        // row plus the messages, so openThread(2, 3) waits for 4 rows.
        row(openCommunities(), row).findViewById(R.id.communityItem).performClick();
        TestBackend.await(() -> main.findViewById(R.id.communityMessagesList) != null
                && ((ListView) main.findViewById(R.id.communityMessagesList)).getCount() == messages + 1);
        return main.findViewById(R.id.communityMessagesList);
    }

    private static View row(ListView list, int position) {
        // With a null convertView the adapter builds a fresh row on each call, so the result
        // reflects the adapter's data now rather than what the ListView last drew.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.communityMessageContent)).getText().toString();
    }

    private static int badge(ListView list, int position) {
        return row(list, position).findViewById(R.id.communityMessageNotification).getVisibility();
    }

    /** Scrolls the thread up to its first messages and waits for the page loading to end. */
    private static void scrollToTop(ListView list) throws Exception {
        // Selecting row 2 brings the list near its top, which triggers loading of the older page;
        // 100 ms lets the scroll handling start it before the loading image is checked.
        list.setSelection(2);
        TestBackend.idleFor(Duration.ofMillis(100));
        View loading = list.findViewById(R.id.loadingImage);
        TestBackend.await(() -> loading.getVisibility() == View.GONE);
    }

    private String newestOnServer(String community) {
        // Requests a page of size "1" with no cursor and takes the first entry's text, giving the
        // newest message the server holds for that community.
        return services.communityRepository.api.getMessages(community, null, "1").blockingGet()
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("message").getAsString();
    }

    /**
     * Clicks send straight away without idling, so callers can inspect the pending row before any
     * server answer.
     */
    private void type(String text) {
        ((TextView) main.findViewById(R.id.communityInput)).setText(text);
        main.findViewById(R.id.communitySendButton).performClick();
    }

    @Test
    public void listLoadsOnResumeAndPullShowsUnreadBadgesAndOpensAThread() throws Exception {
        signIn("ana.sousa", "segredo1");
        ListView list = openCommunities();
        // Highlighted communities first (c1, c3), then the others (c2); Rui wrote in c1 and c3.
        assertEquals("Fãs da Joana", ((TextView) row(list, 1).findViewById(R.id.communityName)).getText().toString());
        // Rows 1 and 2 (c1, c3) start with unread badges, while c2 at row 4 has none.
        assertEquals(View.VISIBLE, badge(list, 1));
        assertEquals(View.VISIBLE, badge(list, 2));
        assertEquals("Fãs do Miguel", ((TextView) row(list, 4).findViewById(R.id.communityName)).getText().toString());
        assertEquals(View.GONE, badge(list, 4));

        server.say("c2", "u2", "Alguém por aqui?");
        // A pull-to-refresh reloads the list, so a message written in c2 after it loaded shows up
        // as a badge.
        SignedIn.pull(main.findViewById(R.id.communitiesListRefresh));
        TestBackend.await(() -> badge(list, 4) == View.VISIBLE);

        row(list, 4).findViewById(R.id.communityItem).performClick();
        // 2 rows are the thread header plus the single message just written.
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame) instanceof CommunityFragment
                && ((ListView) main.findViewById(R.id.communityMessagesList)).getCount() == 2);
        assertEquals("Fãs do Miguel", ((TextView) main.findViewById(R.id.communityTitle)).getText().toString());
        assertEquals("Alguém por aqui?", text(main.findViewById(R.id.communityMessagesList), 1));
    }

    @Test
    public void threadLoadsAndOlderPagesComeOnScrollWithoutRepeats() throws Exception {
        signIn("ana.sousa", "segredo1");
        for (int i = 1; i <= 130; i++) {
            server.say("c2", "u2", "m" + i);
        }
        // The first page holds the newest 100 of 130 messages: m31 to m130, oldest at the top.
        ListView messages = openThread(4, 100);
        assertEquals("m31", text(messages, 1));
        assertEquals("m130", text(messages, 100));

        scrollToTop(messages);
        // After the older page arrives, 131 rows are the header plus all 130 messages, with m1
        // first.
        assertEquals(131, messages.getCount());
        assertEquals("m1", text(messages, 1));

        // A 15-second refresh in between leaves the older-page cursor where the pages left it.
        server.say("c2", "u2", "m131");
        TestBackend.idleFor(Duration.ofSeconds(15));
        TestBackend.await(() -> messages.getCount() == 132);
        scrollToTop(messages);
        Set<String> shown = new HashSet<>();
        for (int i = 1; i < messages.getCount(); i++) {
            shown.add(text(messages, i));
        }
        // 131 distinct texts over 131 message rows (132 minus the header) shows the second scroll
        // fetched nothing already shown.
        assertEquals(131, shown.size());
        assertEquals(132, messages.getCount());
    }

    @Test
    public void threadRefreshesEvery15SecondsWithoutRepeatingRows() throws Exception {
        signIn("ana.sousa", "segredo1");
        // Thread c3 with three messages; the messages written to c1 below belong to another
        // community and never reach this list.
        ListView messages = openThread(2, 3);
        // The server's clock runs a few seconds ahead of the phone's.
        for (int i = 0; i < 3; i++) {
            server.say("c1", "u2", "Força, Joana!");
        }
        type("Boa noite a todos");
        // The server's answer confirms the pending row before Rui writes.
        TestBackend.await(() -> newestOnServer("c3").equals("Boa noite a todos"));
        // The counter makes the await loop run at least 21 times before the reply is written,
        // giving the send's confirmation time to settle.
        int[] settle = {0};
        TestBackend.await(() -> ++settle[0] > 20);
        server.say("c3", "u2", "Boa noite, Ana");
        TestBackend.idleFor(Duration.ofSeconds(15));
        // 6 rows are the header, three messages, the sent one and the reply.
        TestBackend.await(() -> messages.getCount() == 6);
        TestBackend.idleFor(Duration.ofSeconds(15));
        // A single pass after the second refresh; the count must stay at 6, so neither the
        // confirmed own message nor the reply is added twice.
        TestBackend.await(() -> true);
        assertEquals(6, messages.getCount());
        assertEquals("Boa noite a todos", text(messages, 4));
        assertEquals("Boa noite, Ana", text(messages, 5));
    }

    @Test
    public void highlightedPostOpens() throws Exception {
        signIn("ana.sousa", "segredo1");
        openThread(2, 3);
        // Thread c3 carries a highlighted post, and tapping it opens the feed post screen for
        // "p6".
        assertEquals("Nomeações", ((TextView) main.findViewById(R.id.communityPostTitle)).getText().toString());
        main.findViewById(R.id.communityPost).performClick();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame) instanceof FeedPostFragment);
        assertEquals("p6", main.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame).getArguments().getString("postId"));
    }

    @Test
    public void sendShowsThePendingRowAndTheServerKeepsTheTrimmedOneLineMessage() throws Exception {
        signIn("ana.sousa", "segredo1");
        ListView messages = openThread(2, 3);
        type("  Quem ganha\nhoje?  ");
        // The pending row is there right after the click, with no wait; surrounding spaces are
        // trimmed and the newline shown as a space, and the input is cleared.
        assertEquals(5, messages.getCount());
        assertEquals("Quem ganha hoje?", text(messages, 4));
        assertEquals("", ((TextView) main.findViewById(R.id.communityInput)).getText().toString());

        // The server ends up with the same trimmed one-line text.
        TestBackend.await(() -> newestOnServer("c3").equals("Quem ganha hoje?"));
    }

    @Test
    public void onlyOneToTheConfiguredLimitOfCharactersCanBeSent() throws Exception {
        signIn("ana.sousa", "segredo1");
        ListView messages = openThread(2, 3);
        TextView input = main.findViewById(R.id.communityInput);
        View send = main.findViewById(R.id.communitySendButton);
        // 140 characters with a space on each side still enable send, so the limit is counted
        // after trimming; 141 disable it.
        input.setText(" " + "a".repeat(140) + " ");
        assertTrue(send.isClickable());
        input.setText("a".repeat(141));
        assertFalse(send.isClickable());

        // Whitespace only leaves send disabled; the row count stays at 4 and the input keeps its
        // text.
        type("   \n ");
        assertFalse(send.isClickable());
        assertEquals(4, messages.getCount());
        assertEquals("   \n ", input.getText().toString());
    }

    @Test
    public void aFailedSendShowsTheErrorToast() throws Exception {
        signIn("ana.sousa", "segredo1");
        openThread(2, 3);
        // With the server stopped, the send fails and the error toast is shown.
        server.stop();
        type("Está alguém?");
        TestBackend.await(() -> "Ocorreu um erro. Tente novamente.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aMessageTheServerTurnedDownCanBeSentAgain() throws Exception {
        signIn("ana.sousa", "segredo1");
        openThread(2, 3);
        // The server setting is lowered to 5 so this send is refused; after it is raised back to
        // 140 the same text goes through, so the refusal does not stop a resend.
        server.setSetting("limit_message_chat", "5");
        type("Está alguém?");
        TestBackend.await(() -> "Ocorreu um erro. Tente novamente.".equals(ShadowToast.getTextOfLatestToast()));
        server.setSetting("limit_message_chat", "140");
        type("Está alguém?");
        TestBackend.await(() -> newestOnServer("c3").equals("Está alguém?"));
    }

    @Test
    public void likeAndUnlikeACommunity() throws Exception {
        signIn("ana.sousa", "segredo1");
        // Thread c2 has no messages, so only the header row is waited for.
        openThread(4, 0);
        View heart = main.findViewById(R.id.communityUserLikes);
        heart.performClick();
        // The heart's tag flips at once on click, before the server confirms the change.
        assertEquals("likeTrue", heart.getTag());
        TestBackend.await(() -> likedOnServer("c2"));
        heart.performClick();
        assertEquals("likeFalse", heart.getTag());
        TestBackend.await(() -> !likedOnServer("c2"));
    }

    private boolean likedOnServer(String community) {
        // Scans the full community list from the api for the id; an absent community fails the
        // test with its id as the message.
        for (JsonElement c : services.communityRepository.api.getChat().blockingGet()) {
            if (c.getAsJsonObject().get("id").getAsString().equals(community)) {
                return c.getAsJsonObject().get("user_likes").getAsBoolean();
            }
        }
        throw new AssertionError(community);
    }

    @Test
    public void friendsTabListsFacebookFriendsWhoUseTheAppAndOpensThePrivateThread() throws Exception {
        signIn("ana.sousa", "segredo1");
        // Graph calls are held from this point, so the test decides when each one is answered.
        facebook = GraphRequests.hold();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "0", "10001", Arrays.asList("user_friends"),
                null, null, null, null, null, null));
        ListView list = openCommunities();
        main.findViewById(R.id.friendsFilter).performClick();
        facebook.answer("/10001/permissions", "{\"data\": [{\"permission\": \"user_friends\", \"status\": \"granted\"}]}");
        facebook.answer("/me/friends", "{\"data\": [{\"name\": \"Rui Costa\", \"id\": \"10002\"}, {\"name\": \"Zé\", \"id\": \"10999\"}]}");
        // Two friends come back from Graph but the list holds 2 rows, with the first friend at row
        // 1 and an unread badge.
        TestBackend.await(() -> list.getCount() == 2);
        assertEquals("Rui Costa", ((TextView) row(list, 1).findViewById(R.id.communityName)).getText().toString());
        assertEquals(View.VISIBLE, badge(list, 1));

        // A pull when the Facebook session has expired: the spinner stops, the error goes to the app's error handling.
        SwipeRefreshLayout refresh = main.findViewById(R.id.communitiesListRefresh);
        SignedIn.pull(refresh);
        // The idle lets the pull's Graph request go out before the test fails it.
        TestBackend.idle();
        facebook.fail("/me/friends", 190, "OAuthException", "Error validating access token: Session has expired.");
        // An expired Facebook session (code 190) stops the spinner, is logged under the app's log
        // tag, and leaves the two rows in place.
        assertFalse(refresh.isRefreshing());
        assertTrue(ShadowLog.getLogsForTag("Like Me").stream().anyMatch(log -> log.throwable instanceof FacebookServiceException));
        assertEquals(2, list.getCount());

        row(list, 1).findViewById(R.id.communityItem).performClick();
        // The private thread holds the header plus two messages.
        TestBackend.await(() -> main.findViewById(R.id.communityMessagesList) != null
                && ((ListView) main.findViewById(R.id.communityMessagesList)).getCount() == 3);
        ListView messages = main.findViewById(R.id.communityMessagesList);
        assertEquals("Rui Costa", ((TextView) main.findViewById(R.id.communityTitle)).getText().toString());
        assertEquals("Estás a ver o programa?", text(messages, 1));
        assertEquals("Sim, a gala está ótima!", text(messages, 2));

        // A private push without a sender is not Rui's: it shows the badge.
        View badge = main.findViewById(R.id.communitiesMessageNotification);
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(FirebaseMessaging.deliverMessage(Robolectric.setupService(MyFirebaseMessagingService.class), new RemoteMessage("/topics/user-u1",
                Map.of("message", "{\"id\": \"d10\", \"type\": \"text\", \"message\": \"Olá\"}"), null)));
        TestBackend.await(() -> badge.getVisibility() == View.VISIBLE);
        // The push did not go into the open private thread; its row count stays at 3.
        assertEquals(3, messages.getCount());
    }

    @Test
    public void aPushShowsInTheOpenThreadOrAsABadge() throws Exception {
        // Signed in as the other account, so the pushes below come from u1 to this user.
        signIn("ruicosta", "segredo2");
        ListView messages = openThread(2, 3);
        View badge = main.findViewById(R.id.communitiesMessageNotification);
        assertEquals(View.GONE, badge.getVisibility());
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // say returns the message as the server stored it, which is then delivered unchanged as
        // the push payload.
        String message = server.say("c3", "u1", "Olá Rui!");
        assertTrue(FirebaseMessaging.deliverMessage(service, new RemoteMessage("/topics/community-c3", Map.of("message", message), null)));
        // 5 rows: the header, the three existing messages and the pushed one, added to the open
        // thread with no refresh.
        TestBackend.await(() -> messages.getCount() == 5);
        assertEquals("Olá Rui!", text(messages, 4));

        // A message of a kind the app has no row for (neither post nor text) still gets a row.
        String poll = server.say("c3", "u1", "Vota já!").replace("\"type\":\"text\"", "\"type\":\"poll\"");
        assertTrue(FirebaseMessaging.deliverMessage(service, new RemoteMessage("/topics/community-c3", Map.of("message", poll), null)));
        TestBackend.await(() -> messages.getCount() == 6);
        assertNotNull(row(messages, 5));

        String privateMessage = "{\"id\": \"d9\", \"type\": \"text\", \"user\": {\"id\": \"u1\", \"name\": \"Ana Sousa\"}, \"message\": \"Viste a gala?\"}";
        assertTrue(FirebaseMessaging.deliverMessage(service, new RemoteMessage("/topics/user-u2", Map.of("message", privateMessage), null)));
        TestBackend.await(() -> badge.getVisibility() == View.VISIBLE);
        // A private message to this user's topic shows the badge and adds nothing to the open
        // community thread, whose count stays at 6.
        assertEquals(6, messages.getCount());
    }
}
