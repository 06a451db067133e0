/*
 * Signs in against the stub server and expires access tokens on the server side. A profile update
 * then triggers a token refresh without changing the cached profile. The same update made again
 * succeeds.
 */
package pt.iol.likeme.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.iol.likeme.TestBackend;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.repository.Services;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorActionTest {
    @Test
    public void expiredTokenIsRefreshedAndTheCallSucceedsOnRetry() throws Exception {
        StubServer server = TestBackend.start();
        BaseFragment services = Services.signedIn("ana.sousa", "segredo1");
        // The refresh token is saved before expiry so that the wait below can see when it changes.
        String refresh = services.preferences.getString("refresh_token", null);
        server.expireAccessTokens();

        User profile = services.userManager.getCachedProfile();
        profile.name = "Ana S.";
        services.userManager.updateProfile(profile, RuntimeEnvironment.getApplication());
        // A new refresh token in preferences marks the refresh as done. The default equals the old
        // value, so a missing key does not end the wait.
        TestBackend.await(() -> !refresh.equals(services.preferences.getString("refresh_token", refresh)));
        // The first update has not reached the cached profile even though the refresh happened.
        assertNotEquals("Ana S.", services.userManager.getCachedProfile().name);

        // The same edited profile object is sent again, now with the refreshed token.
        services.userManager.updateProfile(profile, RuntimeEnvironment.getApplication());
        TestBackend.await(() -> "Ana S.".equals(services.userManager.getCachedProfile().name));
    }
}
