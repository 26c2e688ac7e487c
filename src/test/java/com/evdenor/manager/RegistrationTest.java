/*
 * Robolectric test of the registration flow against EvdeNorServer. Start registers without a push
 * token, and setting a token sends a second registration with the same device id. Switching to
 * other_account.json first unregisters from the old account, then takes its API key and clears the
 * user id.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.evdenor.server.EvdeNorServer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device registers at start and with its push token, and an account switch unregisters it first. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void registersAtStartAndUnregistersOnAccountSwitch() throws Exception {
        EvdeNorServer server = new EvdeNorServer();
        server.start(18443);
        Application app = RuntimeEnvironment.getApplication();
        EvdeNorManager.start(app);
        // await waits up to 5 s for the first r request and gives null on timeout.
        EvdeNorServer.Received reg = server.await("r", 1, 5000);
        assertEquals("POST /v2/ACCT1/r/KEY1", reg.method + " " + reg.path);
        assertEquals(DeviceInfo.INSTANCE.getDeviceId(), reg.params.get("di"));
        assertNull(reg.params.get("dt"));
        assertEquals("6.48", reg.params.get("libv"));
        assertNotNull(reg.params.get("perm"));

        EvdeNorManager.setUserId("U1");
        EvdeNorManager.setRegistrationKey("TOKEN1");
        EvdeNorServer.Received withToken = server.await("r", 2, 5000);
        assertNotNull(withToken);
        assertEquals(reg.params.get("di"), withToken.params.get("di"));
        assertEquals("TOKEN1", withToken.params.get("dt"));

        LinkedBlockingQueue<String> outcome = new LinkedBlockingQueue<>();
        EvdeNorManager.configure("other_account.json", e -> outcome.add(String.valueOf(e)));
        // A null error, printed as null, marks a successful switch, unlike the exception in
        // RegistrationRulesTest.
        assertEquals("null", outcome.poll(5, TimeUnit.SECONDS));
        EvdeNorServer.Received unreg = server.received("d").get(0);
        assertEquals("/v2/ACCT1/d/KEY1", unreg.path);
        assertEquals(reg.params.get("di"), unreg.params.get("di"));
        assertEquals("KEY2", ConfigManager.INSTANCE.getApiKey());
        assertNull(ProfileStore.getInstance(app).getUserId());
        server.shutdown();
    }
}
