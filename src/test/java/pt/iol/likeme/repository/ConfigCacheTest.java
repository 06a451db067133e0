/*
 * Shows that the config cache can fetch the app settings and the text tokens with no one signed
 * in, using a graph injected without any login.
 */
package pt.iol.likeme.repository;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.likeme.TestBackend;
import pt.iol.likeme.ui.base.fragments.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class ConfigCacheTest {
    @Test
    public void settingsAndTextTokensLoadBeforeSignIn() throws Exception {
        TestBackend.start();
        BaseFragment services = Services.inject();

        // Neither load returns anything to wait on, so the test waits until the cache holds
        // settings and a non-empty token map.
        services.configCache.loadSettings();
        services.configCache.loadTokens("2");
        TestBackend.await(() -> services.configCache.getSettings() != null && !services.configCache.getTokens().isEmpty());

        assertEquals("100", services.configCache.getSettings().costPerVote);
        assertEquals("Entrar", services.configCache.getTokens().get("LOGIN").value);
    }
}
