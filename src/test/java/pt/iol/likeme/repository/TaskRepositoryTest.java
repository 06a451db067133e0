/*
 * Checks that three votes on a coin task take credits from the signed-in account and record the
 * chosen answer.
 */
package pt.iol.likeme.repository;

import static org.junit.Assert.assertEquals;
import static pt.iol.likeme.repository.Services.get;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.likeme.TestBackend;
import pt.iol.likeme.ui.base.fragments.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class TaskRepositoryTest {
    @Test
    public void coinVoteTakesCredits() throws Exception {
        TestBackend.start();
        BaseFragment services = Services.signedIn("ana.sousa", "segredo1");

        // q2 takes coins: after the first vote, each costs cost_per_vote (100).
        get(services.taskRepository.vote("q2", "a4", 3));

        // Of the three votes only two are paid, at 100 each, so 200 is taken and 800 remains. The
        // second task read back, q2, holds a4 as its vote.
        assertEquals("800", get(services.userManager.fetchProfile()).userCredits);
        assertEquals("a4", get(services.taskRepository.fetchTasks()).get(1).voted);
    }
}
