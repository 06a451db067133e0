/*
 * Checks the contestant repository with a signed-in account. The list loads and is cached by id,
 * and following a contestant is counted by the server and marked in the cache.
 */
package pt.iol.likeme.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pt.iol.likeme.repository.Services.get;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.likeme.TestBackend;
import pt.iol.likeme.model.contestant.Contestant;
import pt.iol.likeme.ui.base.fragments.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class ContestantRepositoryTest {
    private BaseFragment services;

    @Before
    public void signIn() throws Exception {
        TestBackend.start();
        services = Services.signedIn("ana.sousa", "segredo1");
    }

    @Test
    public void contestantsListIsLoadedAndCached() {
        List<Contestant> contestants = get(services.contestantRepository.getContestants());

        assertEquals("Joana", contestants.get(0).name);
        assertEquals(3, services.contestantRepository.getCachedContestants().size());
    }

    @Test
    public void followCountsOnTheServer() throws Exception {
        // followContestant gives nothing to wait on. The test therefore re-reads the list from the
        // server until k3, the third entry, shows one like, and only then checks the cached flag.
        services.contestantRepository.followContestant("k3");

        TestBackend.await(() -> get(services.contestantRepository.getContestants()).get(2).likesCount == 1);
        assertTrue(services.contestantRepository.getCachedContestants().get("k3").userLikes);
    }
}
