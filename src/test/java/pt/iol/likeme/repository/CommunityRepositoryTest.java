/*
 * Checks the community repository against the test backend with a signed-in account. The chat list
 * comes back and fills the repository's cache. A message sent to a chat is the first entry when
 * that chat's thread is read back. Each test starts the backend and signs in afresh in signIn.
 */
package pt.iol.likeme.repository;

import static org.junit.Assert.assertEquals;
import static pt.iol.likeme.repository.Services.get;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.likeme.TestBackend;
import pt.iol.likeme.model.community.Community;
import pt.iol.likeme.model.community.CommunityDetails;
import pt.iol.likeme.model.community.CommunityMessage;
import pt.iol.likeme.ui.base.fragments.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class CommunityRepositoryTest {
    private BaseFragment services;

    @Before
    public void signIn() throws Exception {
        TestBackend.start();
        services = Services.signedIn("ana.sousa", "segredo1");
    }

    @Test
    public void chatListIsLoadedAndCached() {
        List<Community> chats = get(services.communityRepository.getCommunities());

        assertEquals("Fãs da Joana", chats.get(0).name);
        assertEquals(3, services.communityRepository.getCachedCommunities().size());
    }

    @Test
    public void sentMessageIsInTheThread() {
        CommunityMessage sent = get(services.communityRepository.sendMessage("c3", "Boa noite a todos!"));

        // The thread is read only after the send has completed, so it must already hold the
        // message. The message comes first, and its sender is u1, the account that signIn signs
        // in.
        CommunityDetails thread = get(services.communityRepository.loadThread("c3", null, "20", true));
        assertEquals(sent.id, thread.messages.get(0).id);
        assertEquals("Boa noite a todos!", thread.messages.get(0).message);
        assertEquals("u1", thread.messages.get(0).user.id);
    }
}
