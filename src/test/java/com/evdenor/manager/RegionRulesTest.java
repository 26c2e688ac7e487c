/*
 * Robolectric tests of how region events are checked, sent and retried, against a local HTTPS
 * MockWebServer from RegistrationRulesTest.startHttps whose dispatcher picks each status. The
 * first test goes through RegionManager with invalid regions, a 500 and a one-time 429. The second
 * drives RegionRequestManager with two listeners and a scripted status queue to probe the retry
 * budget. Answers are gathered by awaitAnswers, which advances the main looper where retries wait,
 * and sent bodies are read back with events.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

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
        AtomicBoolean refused = new AtomicBoolean(); // F2 gets a 500, F3 a 429 once, the rest a 202
        MockWebServer server = RegistrationRulesTest.startHttps(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Reads a clone so the recorded body is still unread when events drains the server
                // later.
                String body = request.getBody().clone().readUtf8();
                // Paths without /events/ get 404; once refused is set, later F3 sends fall through
                // to 202, so the retry succeeds.
                return new MockResponse().setResponseCode(!request.getPath().contains("/events/") ? 404
                        : body.contains("F2") ? 500 : body.contains("F3") && !refused.getAndSet(true) ? 429 : 202);
            }
        });
        EvdeNorManager.start(RuntimeEnvironment.getApplication());
        RegionManager regionManager = RegionManager.getInstance(RuntimeEnvironment.getApplication());
        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        RegionCallback callback = (id, type, error) -> answers.add(id + " " + type + " " + error);

        // Invalid inputs: six custom params, a 256-character name, the null name in the start call
        // below, and an empty BeaconRegion; the F1 fences are still answered with a null id.
        GeofenceRegion tooMany = RegionTest.fence("F1", "Fence");
        tooMany.setCustomParams(Map.of("a", "v", "b", "v", "c", "v", "d", "v", "e", "v", "f", "v"));
        GeofenceRegion tooLong = RegionTest.fence("F1", "x".repeat(256));
        regionManager.startGeofenceMonitoring(RegionTest.fence("F1", null), callback);
        regionManager.stopGeofenceMonitoring(tooMany, callback);
        regionManager.startBeaconMonitoring(new BeaconRegion(), callback);
        regionManager.stopGeofenceMonitoring(tooLong, callback);
        // All four answers are already queued in call order with no wait, and the four events
        // counted later show that none of them was sent.
        assertEquals("[null $GEOFENCE_ENTRY ERROR_INVALID_DATA, null $GEOFENCE_EXIT ERROR_INVALID_DATA, "
                + "null $BEACON_ENTRY ERROR_INVALID_DATA, null $GEOFENCE_EXIT ERROR_INVALID_DATA]", answers.toString());
        answers.clear();

        regionManager.startGeofenceMonitoring(RegionTest.fence("F2", "Fence"), callback);
        assertEquals("F2 $GEOFENCE_ENTRY ERROR_INVALID_RESPONSE_STATUS", answers.poll(5, TimeUnit.SECONDS));

        regionManager.startGeofenceMonitoring(RegionTest.fence("F3", "Fence"), callback);
        regionManager.startGeofenceMonitoring(RegionTest.fence("F4", "Fence"), callback); // sent before F3's 429
        List<String> got = awaitAnswers(answers, 2); // the retry waits DateUtils.getRetryDelay(1) on the main looper
        // The two answers may arrive in either order, so they are sorted before comparing.
        got.sort(null);
        assertEquals("[F3 $GEOFENCE_ENTRY null, F4 $GEOFENCE_ENTRY null]", got.toString());
        List<String> events = events(server); // 500, F3 and F4, then the retry of F3's own payload
        assertEquals(4, events.size());
        assertTrue(events.get(3).contains("F3"));
        // The retry body equals one of the two first sends and contains F3, so it repeats F3's
        // payload rather than F4's.
        assertTrue(events.subList(1, 3).contains(events.get(3)));
        server.shutdown();
    }

    @Test
    public void retriesA429OnceForAllListenersWithinABudgetThatASuccessRenews() throws Exception {
        // One status is consumed per events request in order: R1 takes four 429s then a 202 (five
        // sends), R2 one 429 then a 202 (two), and R3 five 429s and is refused (five), using all
        // twelve.
        ArrayBlockingQueue<Integer> statuses = new ArrayBlockingQueue<>(12, false,
                List.of(429, 429, 429, 429, 202, 429, 202, 429, 429, 429, 429, 429));
        MockWebServer server = RegistrationRulesTest.startHttps(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(request.getPath().contains("/events/") ? statuses.poll() : 404);
            }
        });
        EvdeNorManager.start(RuntimeEnvironment.getApplication());
        RegionRequestManager requests = new RegionRequestManager();
        requests.init(RuntimeEnvironment.getApplication());
        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        // Two listeners, so each outcome is expected twice, a before b in the order they were
        // added.
        requests.addListener((response, id, type, error) -> answers.add("a " + id + " " + error));
        requests.addListener((response, id, type, error) -> answers.add("b " + id + " " + error));

        // R1: four retries, then taken; R2: the budget starts again; R3: refused past the budget.
        String[] errors = {"null", "null", "ERROR_INVALID_RESPONSE_STATUS"};
        int[] sends = {5, 2, 5};
        List<String> expected = new ArrayList<>();
        for (int r = 1; r <= 3; r++) {
            requests.sendRequest("event" + r, "R" + r, RegionEventType.GEOFENCE_ENTRY);
            String error = errors[r - 1];
            assertEquals(List.of("a R" + r + " " + error, "b R" + r + " " + error), awaitAnswers(answers, 2));
            // The test expects each send's body to be exactly the string passed, so R1 adds five
            // copies of event1.
            expected.addAll(Collections.nCopies(sends[r - 1], "event" + r));
        }
        assertEquals(expected, events(server)); // each 429 is retried once, not once per listener
        server.shutdown();
    }

    /** Runs the main looper's delayed retries until n answers arrive. */
    private static List<String> awaitAnswers(LinkedBlockingQueue<String> answers, int n) throws InterruptedException {
        List<String> got = new ArrayList<>();
        for (int i = 0; i < 100 && got.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            answers.drainTo(got);
            Thread.sleep(100);
        }
        answers.drainTo(got);
        return got;
    }

    private static List<String> events(MockWebServer server) throws InterruptedException {
        List<String> events = new ArrayList<>();
        // takeRequest with a zero timeout gives null once nothing is queued, so this drains and
        // consumes every recorded request, keeping only events bodies in arrival order.
        for (RecordedRequest request; (request = server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().contains("/events/")) {
                events.add(request.getBody().readUtf8());
            }
        }
        return events;
    }
}
