/*
 * Robolectric test of the URLs ConfigManager builds for each request type under the started
 * configuration. It also checks that adding a globalRoutingUrl through overwriteConfig moves
 * register and geofence requests to the routing form while the config fetch stays on v2. Finally
 * it checks the register params from DeviceInfo and ConfigManager.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The URLs the SDK builds for each request, and the register params.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestUrlTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConfigManager config = ConfigManager.INSTANCE;

    @Test
    public void buildsEachRequestUrl() throws Exception {
        EvdeNorManager.start(app);
        String deviceId = DeviceInfo.INSTANCE.getDeviceId();
        String base = "https://localhost:18443/v2/ACCT1/";

        assertEquals(base + "r/KEY1", config.getUrl(RequestType.TYPE_REGISTER));
        // With no user set, userID and inbox stay empty in the query.
        assertEquals(base + "i/KEY1?ver=2&deviceId=" + deviceId + "&userID=&inbox=",
                config.buildMessageCenterUrl(app, RequestType.TYPE_MESSAGE_CENTER));
        assertEquals(base + "ub/KEY1?di=" + deviceId, config.buildBadgeUrl(app, RequestType.TYPE_MSG_CENTER_BADGE));
        // A request type that is not a badge type gets null rather than a URL.
        assertNull(config.buildBadgeUrl(app, RequestType.TYPE_REGISTER));
        assertEquals(base + "iam/KEY1?deviceId=" + deviceId, config.buildInAppUrl(app, RequestType.TYPE_INAPP_MSG));

        config.overwriteConfig(new AppConfig("{\"evdenor\": {\"apiKey\": \"KEY1\", \"accountToken\": \"ACCT1\","
                + " \"apiHost\": \"localhost:18443\", \"globalRoutingUrl\": \"https://route.localhost\"},"
                + " \"google\": {\"projectId\": \"123456789012\"}}"));
        // Routing form: host, account token, API key, then a short segment such as reg or geo.
        assertEquals("https://route.localhost/ACCT1/KEY1/reg", config.getUrl(RequestType.TYPE_REGISTER));
        assertEquals("https://route.localhost/ACCT1/KEY1/geo", config.getUrl(RequestType.TYPE_GEOFENCE_BEACON));
        assertEquals(base + "fc/KEY1", config.getUrl(RequestType.TYPE_CONFIG));

        Map<String, String> params = DeviceInfo.INSTANCE.getParams(HeaderType.REGISTER);
        assertEquals(deviceId, params.get("di"));
        assertEquals(String.valueOf(DeviceInfo.INSTANCE.getInstalledAt()), params.get("ins"));
        assertTrue(params.containsKey("osv"));
        assertEquals("6.48", config.getParams(HeaderType.REGISTER).get("libv"));
    }
}
