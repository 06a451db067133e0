/*
 * Checks that a profile edit made through the user manager reaches the server. The cached profile
 * is changed and saved, then fetched back fresh.
 */
package pt.iol.likeme.repository;

import static org.junit.Assert.assertEquals;
import static pt.iol.likeme.repository.Services.get;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.iol.likeme.TestBackend;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.base.fragments.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    @Test
    public void profileUpdateIsStoredOnTheServer() throws Exception {
        TestBackend.start();
        BaseFragment services = Services.signedIn("ana.sousa", "segredo1");

        User profile = services.userManager.getCachedProfile();
        profile.name = "Ana M. Sousa";
        // updateProfile returns nothing to wait on, so the test waits on the cached name and then
        // confirms it with a fetch from the server.
        services.userManager.updateProfile(profile, RuntimeEnvironment.getApplication());
        TestBackend.await(() -> "Ana M. Sousa".equals(services.userManager.getCachedProfile().name));

        assertEquals("Ana M. Sousa", get(services.userManager.fetchProfile()).name);
    }
}
