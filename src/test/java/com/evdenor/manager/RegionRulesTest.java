package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules: invalid regions are refused unsent, a 500 is an error, a 429 is retried after the retry delay. */
@RunWith(RobolectricTestRunner.class)
public class RegionRulesTest {

    @Test
    public void refusesInvalidRegionsAndRetriesOn429() throws Exception {
        ArrayBlockingQueue<Integer> statuses = new ArrayBlockingQueue<>(3, false, List.of(500, 429, 202));
        MockWebServer server = RegistrationRulesTest.startHttps(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(request.getPath().contains("/events/") ? statuses.poll() : 404);
            }
        });
        EvdeNorManager.start(RuntimeEnvironment.getApplication());
        RegionManager regionManager = RegionManager.getInstance(RuntimeEnvironment.getApplication());
        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        RegionCallback callback = (id, type, error) -> answers.add(id + " " + type + " " + error);

        GeofenceRegion tooMany = RegionTest.fence("F1", "Fence");
        tooMany.setCustomParams(Map.of("a", "v", "b", "v", "c", "v", "d", "v", "e", "v", "f", "v"));
        GeofenceRegion tooLong = RegionTest.fence("F1", "x".repeat(256));
        regionManager.startGeofenceMonitoring(RegionTest.fence("F1", null), callback);
        regionManager.stopGeofenceMonitoring(tooMany, callback);
        regionManager.startBeaconMonitoring(new BeaconRegion(), callback);
        regionManager.stopGeofenceMonitoring(tooLong, callback);
        assertEquals("[null $GEOFENCE_ENTRY ERROR_INVALID_DATA, null $GEOFENCE_EXIT ERROR_INVALID_DATA, "
                + "null $BEACON_ENTRY ERROR_INVALID_DATA, null $GEOFENCE_EXIT ERROR_INVALID_DATA]", answers.toString());
        answers.clear();

        regionManager.startGeofenceMonitoring(RegionTest.fence("F2", "Fence"), callback);
        assertEquals("F2 $GEOFENCE_ENTRY ERROR_INVALID_RESPONSE_STATUS", answers.poll(5, TimeUnit.SECONDS));

        regionManager.startGeofenceMonitoring(RegionTest.fence("F3", "Fence"), callback);
        String answer = null;
        for (int i = 0; i < 50 && answer == null; i++) { // the retry waits DateUtils.getRetryDelay(1) on the main looper
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DateUtils.getRetryDelay(1)));
            answer = answers.poll(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("F3 $GEOFENCE_ENTRY null", answer);
        List<String> events = new ArrayList<>(); // 500, 429, then the retry of the same event
        for (RecordedRequest request; (request = server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().contains("/events/")) {
                events.add(request.getBody().readUtf8());
            }
        }
        assertEquals(3, events.size());
        assertEquals(events.get(1), events.get(2));
        server.shutdown();
    }
}
