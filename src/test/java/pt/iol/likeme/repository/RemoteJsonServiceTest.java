/*
 * Checks Android purchase verification against the test backend. A receipt the server has not
 * marked paid is refused with HTTP 402 and adds no credits. Once it is marked paid, the same
 * receipt returns the account's new credit balance.
 */
package pt.iol.likeme.repository;

import static org.junit.Assert.assertEquals;
import static pt.iol.likeme.repository.Services.get;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.likeme.TestBackend;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import retrofit2.HttpException;
import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteJsonServiceTest {
    @Test
    public void purchaseVerificationGrantsNothingUntilPaid() throws Exception {
        StubServer server = TestBackend.start();
        BaseFragment services = Services.signedIn("ruicosta", "segredo2");
        String receipt = "{\"productId\":\"lkmcoinspacksmall\",\"purchaseToken\":\"t1\"}";

        Throwable unpaid = Services.error(services.remoteJsonService.fetchAndroid(receipt, "signature"));
        assertEquals(402, ((HttpException) unpaid).code());
        assertEquals("0", get(services.userManager.fetchProfile()).userCredits);

        // After markPaid, the same receipt and signature succeed, and the balance goes from 0 to
        // 500 for this coin pack.
        server.markPaid(receipt);
        assertEquals("500", get(services.remoteJsonService.fetchAndroid(receipt, "signature")).get("user_credits").getAsString());
    }
}
