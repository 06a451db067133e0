/*
 * Exercises AuthManager's login, registration and password reset against the stub server. Each one
 * is followed by waiting until an access token is saved and a profile is cached. Services.inject
 * gives the test the app's managers and preferences without signing in first.
 */
package pt.iol.likeme.repository;

import static org.junit.Assert.assertEquals;
import static pt.iol.likeme.repository.Services.get;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.likeme.TestBackend;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    private StubServer server;
    private BaseFragment services;

    @Before
    public void startBackend() throws Exception {
        server = TestBackend.start();
        services = Services.inject();
    }

    private void awaitSession() throws InterruptedException {
        // A session counts as open only once an access token is stored and the profile is cached,
        // since both are set asynchronously.
        TestBackend.await(() -> services.preferences.getString("access_token", null) != null
                && services.userManager.getCachedProfile() != null);
    }

    @Test
    public void logInWithPassword() throws Exception {
        services.authManager.loginWithPassword("ana.sousa", "segredo1");
        awaitSession();

        assertEquals("ana.sousa", services.preferences.getString("username", null));
        assertEquals("u1", services.preferences.getString("user_id", null));
        assertEquals("Ana Sousa", services.userManager.getCachedProfile().name);
    }

    @Test
    public void registerOpensASessionForTheNewAccount() throws Exception {
        services.authManager.register("nova@example.org", "segredo9", "Nova Conta", "nova.conta", true);
        awaitSession();

        assertEquals("nova.conta", services.preferences.getString("username", null));
        // The result of fetchProfile, taken through Services.get, must carry the email given at
        // registration.
        assertEquals("nova@example.org", get(services.userManager.fetchProfile()).email);
    }

    @Test
    public void passwordResetWithTheMailedTokenThenLogIn() throws Exception {
        services.authManager.requestPasswordReset("rui@example.org");
        // The server keeps the reset token it would send, so the test reads it from the server.
        TestBackend.await(() -> server.resetToken("rui@example.org") != null);

        services.authManager.resetPassword(server.resetToken("rui@example.org"), "novasenha");
        awaitSession();
        // Resetting the password also opens a session, here for user u2.
        assertEquals("u2", services.userManager.getCachedProfile().id);

        // Clearing preferences removes the session, so the next wait passes only once login with
        // the new password succeeds.
        services.preferences.edit().clear().commit();
        // The login uses the username, not the email, together with the new password.
        services.authManager.loginWithPassword("ruicosta", "novasenha");
        awaitSession();
    }
}
