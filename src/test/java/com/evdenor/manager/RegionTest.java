/*
 * Robolectric test that each region event reaches the server and its callback. A geofence and a
 * beacon are started and stopped through EvdeNorManager against EvdeNorServer on port 18443, and
 * each answer is awaited before the next call. The four posted events are then checked in that
 * order. The fence helper is shared with RegionRulesTest.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evdenor.server.EvdeNorServer;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Geofence and beacon entry and exit events are posted and answered by region id. */
@RunWith(RobolectricTestRunner.class)
public class RegionTest {

    static GeofenceRegion fence(String id, String name) {
        GeofenceRegion fence = new GeofenceRegion();
        fence.setFenceId(id);
        fence.setFenceName(name);
        // Every fence carries shop=s1, which each posted payload must echo.
        fence.setCustomParams(Collections.singletonMap("shop", "s1"));
        return fence;
    }

    @Test
    public void postsEachRegionEventAndAnswersItsCallback() throws Exception {
        EvdeNorServer server = new EvdeNorServer();
        server.start(18443);
        Application app = RuntimeEnvironment.getApplication();
        EvdeNorManager.start(app);
        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        RegionCallback callback = (id, type, error) -> answers.add(id + " " + type + " " + error);
        GeofenceRegion fence = fence("F1", "Fence");
        fence.setLatitude(52.5);
        fence.setLongitude(13.4);
        BeaconRegion beacon = new BeaconRegion();
        beacon.setBeaconId("B1");
        beacon.setBeaconName("Beacon");
        // Same params as the fence, so the shop check holds for all four posts.
        beacon.setCustomParams(fence.getCustomParams());

        EvdeNorManager.startGeofenceMonitoring(fence, callback);
        assertEquals("F1 $GEOFENCE_ENTRY null", answers.poll(5, TimeUnit.SECONDS));
        EvdeNorManager.stopGeofenceMonitoring(fence, callback);
        assertEquals("F1 $GEOFENCE_EXIT null", answers.poll(5, TimeUnit.SECONDS));
        EvdeNorManager.startBeaconMonitoring(beacon, callback);
        assertEquals("B1 $BEACON_ENTRY null", answers.poll(5, TimeUnit.SECONDS));
        EvdeNorManager.stopBeaconMonitoring(beacon, callback);
        assertEquals("B1 $BEACON_EXIT null", answers.poll(5, TimeUnit.SECONDS));

        List<EvdeNorServer.Received> posts = server.received("events");
        String[] types = {"GEOFENCE_ENTRY", "GEOFENCE_EXIT", "BEACON_ENTRY", "BEACON_EXIT"};
        String[] idKeys = {"RSYS_GEN_FENCE_ID", "RSYS_GEX_FENCE_ID", "RSYS_BEN_BEACON_ID", "RSYS_BEX_BEACON_ID"};
        assertEquals(4, posts.size());
        for (int i = 0; i < 4; i++) {
            JSONObject event = new JSONObject(posts.get(i).body);
            // The payload arrives as a JSON string inside the event and is parsed a second time.
            JSONObject payload = new JSONObject(event.getString("payload"));
            assertEquals("/v2/ACCT1/events/KEY1", posts.get(i).path);
            assertEquals("$" + types[i], event.getString("eventType"));
            // Indexes 0 and 1 are the fence events and 2 and 3 the beacon's, matching types and
            // idKeys.
            assertEquals(i < 2 ? "F1" : "B1", payload.getString(idKeys[i]));
            assertEquals("s1", payload.getString("shop"));
        }
        JSONObject entry = new JSONObject(new JSONObject(posts.get(0).body).getString("payload"));
        // A delta of 0 demands exact values; only the entry event is checked for coordinates.
        assertEquals(52.5, entry.getDouble("RSYS_GEN_LATITUDE"), 0);
        assertEquals(13.4, entry.getDouble("RSYS_GEN_LONGITUDE"), 0);
        server.shutdown();
    }
}
