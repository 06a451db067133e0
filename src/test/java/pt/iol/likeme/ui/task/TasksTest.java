/*
 * Drives the polls screen under Robolectric against the test backend: listing polls from the cache
 * and then from the server, voting by single choice, with coins and by SMS, and reading result
 * bars. openApp signs in and builds MainActivity, waiting until home has cached three polls;
 * showPolls then has the home fragment switch to TasksFragment. The helpers build each adapter row
 * afresh to read or tap it, find dialogs by class among the support fragments, and idle the
 * backend after every tap so its replies are handled before the assertions.
 */
package pt.iol.likeme.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.iol.likeme.R;
import pt.iol.likeme.TestBackend;
import pt.iol.likeme.repository.Services;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.poll.Poll;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.store.fragments.StoreFragment;
import pt.iol.likeme.ui.task.fragments.TasksFragment;
import pt.iol.likeme.ui.task.fragments.TasksPollDetailFragment;
import pt.iol.likeme.ui.task.fragments.TasksPollResultsFragment;
import pt.iol.likeme.ui.task.fragments.TasksSMSDialogFragment;
import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private StubServer server;
    /**
     * The signed-in handle returned by Services, used to reach the task repository and the user
     * manager.
     */
    private BaseFragment services;
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        // Only the backend starts here; each test signs in itself, since the SMS test uses another
        // user.
        server = TestBackend.start();
    }

    /** Signs in and opens the app on home, which caches the polls. */
    private void openApp(String user, String password) throws Exception {
        services = Services.signedIn(user, password);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three cached polls mean the list has rows to show at once, before the server answers.
        TestBackend.await(() -> services.taskRepository.getCachedTasks().size() == 3);
    }

    private TasksFragment openPolls(String user, String password) throws Exception {
        openApp(user, password);
        return showPolls();
    }

    private TasksFragment showPolls() {
        BaseFragment home = (BaseFragment) main.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame);
        home.postFragmentEvent(new TasksFragment());
        // executePendingTransactions commits the posted switch right away, so the cast below finds
        // TasksFragment in loggedContentFrame.
        main.getSupportFragmentManager().executePendingTransactions();
        return (TasksFragment) main.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame);
    }

    /** The list's rows as the user reads them: section titles, and poll titles. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the text comes from its
            // data rather than from what is on screen.
            View row = adapter.getView(i, null, list);
            TextView title = row.findViewById(R.id.task_title_text);
            TextView poll = row.findViewById(R.id.task_title);
            // Section headers carry task_title_text and poll rows task_title; any other row, such
            // as a filler, reads as "".
            rows.add(title != null ? title.getText().toString() : poll != null ? poll.getText().toString() : "");
        }
        return rows;
    }

    /** Taps the poll's row, as the user does. */
    private static void tapPoll(ListView list, String pollId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, list).findViewById(R.id.task_item_layout);
            // The poll id is the tag of task_item_layout, and the click goes to the listener the
            // adapter bound on that fresh row.
            if (item != null && pollId.equals(item.getTag())) {
                item.performClick();
                return;
            }
        }
        // Fails the test by name when no row carries the poll id.
        throw new AssertionError("no row for " + pollId);
    }

    private <T extends Fragment> T dialog(Class<T> type) {
        // Returns the first fragment of that class, or null; lookup is by class because several
        // dialogs can be open at once.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Taps the answer with this text in the open poll dialog. */
    private void tapAnswer(TasksPollDetailFragment detail, String text) {
        ListAdapter answers = detail.optionsGrid.getAdapter();
        for (int i = 0; i < answers.getCount(); i++) {
            View row = answers.getView(i, null, detail.optionsGrid);
            if (((TextView) row.findViewById(R.id.option)).getText().toString().equals(text)) {
                row.findViewById(R.id.option_layout).performClick();
                // Idling lets the tap's requests and any dialog it opens finish before the caller
                // asserts.
                TestBackend.idle();
                return;
            }
        }
        throw new AssertionError("no answer " + text);
    }

    private void clickPositive(GenericDialogFragment dialog) {
        dialog.getDialog().findViewById(R.id.genericDialogPositiveButton).performClick();
        TestBackend.idle();
    }

    @Test
    public void pollsListShowsTheCacheThenTheServersOpenAndClosedPolls() throws Exception {
        openApp("ana.sousa", "segredo1");
        // q2 is closed on the server after home cached it as open, so the first render and the
        // refreshed list differ.
        server.setPollStatus("q2", "closed");
        TasksFragment tasks = showPolls();
        ListView list = tasks.getView().findViewById(R.id.tasksList);
        // At once, from what home cached: two open polls, then (odd count) a filler and one closed.
        assertEquals(List.of("Abertas", "Quem deve ganhar a prova de hoje?", "Quem queres salvar da expulsão?",
                "", "Fechadas", "Quem fez o melhor jantar?"), rows(list));

        // Once the server's list arrives there are five rows: q2 moves under Fechadas next to q3
        // and the blank row is gone.
        TestBackend.await(() -> list.getAdapter().getCount() == 5);
        assertEquals(List.of("Abertas", "Quem deve ganhar a prova de hoje?", "Fechadas",
                "Quem queres salvar da expulsão?", "Quem fez o melhor jantar?"), rows(list));
    }

    @Test
    public void votingInASingleChoicePollThanksAndUpdatesItsResult() throws Exception {
        TasksFragment tasks = openPolls("ana.sousa", "segredo1");
        tapPoll(tasks.getView().findViewById(R.id.tasksList), "q1");
        TestBackend.idle();
        TasksPollDetailFragment detail = dialog(TasksPollDetailFragment.class);

        tapAnswer(detail, "Joana");
        View thanks = detail.getView().findViewById(R.id.poll_vote_done);
        TestBackend.await(() -> thanks.getVisibility() == View.VISIBLE);

        // The list reloads after the vote: the poll now holds the user's answer and the new shares.
        TestBackend.await(() -> "a1".equals(services.taskRepository.getCachedTasks().get("q1").voted));
        Poll q1 = services.taskRepository.getCachedTasks().get("q1");
        // a1's share after the vote is the 0.8 the server now reports, read from the reloaded
        // cache.
        assertEquals(0.8, q1.responses.get("a1"), 0.001);
    }

    /** Opens the coin poll, picks Sofia and the number of votes, and taps OK. */
    private View voteWithCoins(int votes, String cost) throws Exception {
        TasksFragment tasks = openPolls("ana.sousa", "segredo1");
        tapPoll(tasks.getView().findViewById(R.id.tasksList), "q2");
        TestBackend.idle();
        TasksPollDetailFragment detail = dialog(TasksPollDetailFragment.class);
        View panel = detail.getView();
        assertEquals("1000", ((TextView) panel.findViewById(R.id.user_balance)).getText().toString());
        tapAnswer(detail, "Sofia");
        assertEquals(View.VISIBLE, panel.findViewById(R.id.poll_option_selected).getVisibility());
        ((SeekBar) panel.findViewById(R.id.vote_seek_bar)).setProgress(votes - 1);
        assertEquals(cost, ((TextView) panel.findViewById(R.id.seek_bar_cost)).getText().toString());
        panel.findViewById(R.id.poll_ok).performClick();
        TestBackend.idle();
        return panel;
    }

    @Test
    public void votingWithCoinsConfirmsSendsTheVotesAndSpendsTheCoins() throws Exception {
        // 5 votes, the first one free: 400 coins of the 1000.
        View panel = voteWithCoins(5, "400");
        GenericDialogFragment confirm = (GenericDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        // Paying with coins asks for confirmation first, in a dialog whose action is
        // "pollTasksConfirm".
        assertEquals("pollTasksConfirm", confirm.getArguments().getString("dialogAction"));
        clickPositive(confirm);

        TestBackend.await(() -> panel.findViewById(R.id.poll_vote_done).getVisibility() == View.VISIBLE);
        // 1000 less the 400 spent is 600, checked in the cache and then in a fresh fetch, so the
        // server also took the coins.
        assertEquals("600", services.userManager.getCachedProfile().userCredits);
        List<User> profile = new ArrayList<>();
        // The profile arrives asynchronously, so the list is awaited until it holds it.
        services.userManager.fetchProfile().subscribe(user -> profile.add(user));
        TestBackend.await(() -> !profile.isEmpty());
        assertEquals("600", profile.get(0).userCredits);
    }

    @Test
    public void votesCostingMoreThanTheBalanceLeadToTheStore() throws Exception {
        // 12 votes, the first one free: 1100 coins, more than the 1000 the user has.
        voteWithCoins(12, "1100");
        GenericDialogFragment offer = (GenericDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        // A cost above the balance opens the "goToStore" offer instead of the confirmation.
        assertEquals("goToStore", offer.getArguments().getString("dialogAction"));
        clickPositive(offer);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame) instanceof StoreFragment);
        // Accepting the offer shows StoreFragment and closes the poll detail dialog.
        assertNull(dialog(TasksPollDetailFragment.class));
    }

    @Test
    public void votingBySmsOpensTheMessagingAppWithTheShortcodeAndMessage() throws Exception {
        // A phone; and a user without coins who has had the free vote in this poll.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        openApp("ruicosta", "segredo2");
        List<Object> voted = new ArrayList<>();
        // The free vote in q2 is spent through the repository before the list opens, leaving the
        // user with neither coins nor a free vote.
        services.taskRepository.vote("q2", "a4", 1).subscribe(response -> voted.add(response));
        TestBackend.await(() -> !voted.isEmpty());

        TasksFragment tasks = showPolls();
        // Waits until the cached poll shows that vote, so the detail opens in the state that
        // offers voting by SMS.
        TestBackend.await(() -> "a4".equals(services.taskRepository.getCachedTasks().get("q2").voted));
        tapPoll(tasks.getView().findViewById(R.id.tasksList), "q2");
        TestBackend.idle();
        tapAnswer(dialog(TasksPollDetailFragment.class), "Sofia");
        TasksSMSDialogFragment sms = dialog(TasksSMSDialogFragment.class);
        sms.getDialog().findViewById(R.id.generic_ok).performClick();
        TestBackend.idle();

        // The shadow application records the intent that would open the messaging app.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:4242", intent.getDataString());
        // The body holds the user, poll and answer ids, with a5 being Sofia's answer.
        assertEquals("LIKE P u2 q2 a5", intent.getStringExtra("sms_body"));
    }

    @Test
    public void resultsShowABarPerAnswerScaledToTheTopShareAndSettle() throws Exception {
        TasksFragment tasks = openPolls("ana.sousa", "segredo1");
        tapPoll(tasks.getView().findViewById(R.id.tasksList), "q3");
        // The tap adds the results dialog in a transaction, which is committed here so dialog()
        // can find it.
        main.getSupportFragmentManager().executePendingTransactions();
        TasksPollResultsFragment results = dialog(TasksPollResultsFragment.class);
        ListView options = results.getDialog().findViewById(R.id.options_list);
        // A one-element array, so the anonymous observer can count data change notifications.
        int[] changes = {0};
        options.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Laying the rows out and sizing the bars asks for no change of the list's data.
        TestBackend.idleFor(Duration.ofMillis(300));
        assertEquals(0, changes[0]);

        assertEquals(2, options.getChildCount());
        View joana = options.getChildAt(0), miguel = options.getChildAt(1);
        assertEquals("25%", ((TextView) joana.findViewById(R.id.option_val)).getText().toString());
        assertEquals("75%", ((TextView) miguel.findViewById(R.id.option_val)).getText().toString());
        // The top share, Miguel's 75%, fills option_max_layout; Joana's 25% is a third of that, so
        // her bar is full / 3, within 1 px of rounding.
        int full = miguel.findViewById(R.id.option_max_layout).getWidth();
        assertTrue(full > 0);
        assertEquals(full, miguel.findViewById(R.id.option_layout).getWidth());
        assertEquals(full / 3, joana.findViewById(R.id.option_layout).getWidth(), 1);
        // Only the answer with the top share gets the highlight colour.
        assertEquals(ContextCompat.getColor(main, R.color.c5b34b2), ((TextView) miguel.findViewById(R.id.option_val)).getCurrentTextColor());
        assertNotEquals(ContextCompat.getColor(main, R.color.c5b34b2), ((TextView) joana.findViewById(R.id.option_val)).getCurrentTextColor());
    }
}
