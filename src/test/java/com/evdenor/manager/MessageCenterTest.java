/*
 * Runs message center and in-app fetch scenarios against one EvdeNorServer shared by every test,
 * on the port from the test config. The SDK is started again before each test. Tests seed the
 * server or the local database, call EvdeNorManager, then wait with server.await or poll with
 * sleeps, because answers come back on other threads. The ids helper flattens one getMessages
 * answer into a string of each id followed by its message center name.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;

import com.evdenor.manager.exception.PIOMCMessageException;
import com.evdenor.manager.exception.PIOMCRichContentException;
import com.evdenor.server.EvdeNorServer;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Message center inbox, rich content, engagement events, clearing; in-app message fetch. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // Conscrypt cannot init the JVM's TLS curves
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the app-open test must run first: AppInfo follows the first app
public class MessageCenterTest {
    /**
     * Static, so that one server serves every test of the class. startServer starts it once.
     */
    private static final EvdeNorServer server = new EvdeNorServer();
    private static Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server.start(18443);
    }

    @Before
    public void startSdk() {
        // Re-read before each test, because Robolectric gives each test its own Application.
        app = RuntimeEnvironment.getApplication();
        EvdeNorManager.start(app);
    }

    private static void addMessage(String id, String mc, String expiry) {
        // Each message targets this device and points its form link at the server's content URL
        // for the same id.
        server.addMessage(Map.of("id", id, "message_center_name", mc, "expiry_ts", expiry,
                "device_id", DeviceInfo.INSTANCE.getDeviceId(), "form_link", server.contentUrl(id)));
    }

    private static String ids(String mc) throws Exception {
        // The builder is read right after getMessages returns, so the string holds only the
        // answers given during that call. An empty string means none came back.
        StringBuilder ids = new StringBuilder();
        EvdeNorManager.getMessages(mc, new MessageCenterCallback() {
            @Override public void onSuccess(String messageCenter, List<InboxMessage> messages) {
                for (InboxMessage m : messages) ids.append(m.getId()).append(m.getMessageCenterName());
            }
            @Override public void onError(String messageCenter, MessageCenterError error) {}
        });
        return ids.toString();
    }

    @Test
    public void appOpenFetchesInboxAndListsPerMessageCenter() throws Exception {
        addMessage("p1", "Primary", "2099-01-01T00:00:00Z");
        addMessage("p2", "Primary", "2000-01-01T00:00:00Z");
        addMessage("o1", "Offers", "");
        EvdeNorManager.setMessageCenterEnabled(true);
        // The activity setup is the app open that triggers the inbox fetch.
        Robolectric.buildActivity(Activity.class).setup();
        EvdeNorServer.Received fetch = server.await("i", 1, 5000);
        assertEquals("/v2/ACCT1/i/KEY1?ver=2&deviceId=" + DeviceInfo.INSTANCE.getDeviceId()
                + "&userID=&inbox=ORCL_RI_ALL", fetch.path);
        // Polls for up to five seconds until both lists fill. The expected result drops p2, whose
        // expiry is in the past, and keeps o1, whose expiry is empty.
        for (int i = 0; i < 50 && (ids(null).isEmpty() || ids("Offers").isEmpty()); i++) Thread.sleep(100);
        assertEquals("p1Primary", ids(null));
        assertEquals("o1Offers", ids("Offers"));
    }

    @Test
    public void clearingTurnsOffAndEmptiesBothTables() {
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        ContentValues row = new ContentValues();
        row.put("id", "c1");
        db.insert("InboxMessage", row);
        row = new ContentValues();
        row.put("messageID", "c1");
        db.insert("FormLink", row);
        EvdeNorManager.setMessageCenterEnabled(true);
        // The rows were inserted straight into the tables, so their absence shows that turning the
        // center off deleted them.
        EvdeNorManager.setMessageCenterEnabled(false);
        assertTrue(db.query("SELECT * FROM InboxMessage").isEmpty());
        assertTrue(db.query("SELECT * FROM FormLink").isEmpty());
    }

    @Test
    public void inAppFetchKeepsSendTimeForNextModifiedSince() throws Exception {
        server.putInAppMessages("{\"messages\":[\"m\"]}");
        EvdeNorManager.fetchInAppMessages();
        EvdeNorManager.fetchInAppMessages(); // in flight: ignored
        // Waits for the first answer to be stored, and keeps its date for the check against the
        // third call's modifiedSince.
        for (int i = 0; i < 50 && InAppStore.getInstance(app).getModifiedSince() == null; i++) Thread.sleep(100);
        Date firstSentAt = InAppStore.getInstance(app).getModifiedSince();
        EvdeNorManager.fetchInAppMessages();
        assertNotNull(server.await("iam", 2, 5000));
        List<EvdeNorServer.Received> sent = server.received("iam");
        // Two requests, not three, because the second call came while the first was in flight.
        assertEquals(2, sent.size());
        assertEquals("/v2/ACCT1/iam/KEY1?deviceId=" + DeviceInfo.INSTANCE.getDeviceId(), sent.get(0).path);
        assertEquals(DateUtils.formatDate(firstSentAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"),
                sent.get(1).params.get("modifiedSince"));
    }

    @Test
    public void richContentAnswersByMessageIdOrWithServerReason() throws Exception {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        RichContentCallback callback = new RichContentCallback() {
            @Override public void onSuccess(String messageId, String content) {
                answers.add(messageId + ":" + content);
            }
            @Override public void onError(String messageId, MessageCenterError error) {
                answers.add(messageId + ":" + error.getDescription());
            }
        };
        // Both messages get a form link row, but only r1 gets content on the server.
        for (String id : new String[]{"r1", "r2"}) {
            ContentValues link = new ContentValues();
            link.put("messageID", id);
            link.put("form_link", server.contentUrl(id));
            DatabaseHelper.getInstance(app).insert("FormLink", link);
        }
        server.putContent("r1", "<p>rich</p>");
        EvdeNorManager.getRichContent("r1", callback);
        assertEquals("r1:<p>rich</p>", answers.poll(5, TimeUnit.SECONDS));
        EvdeNorManager.getRichContent("r2", callback);
        // The server has no content for r2, so the error's description carries the reason "not
        // found".
        assertEquals("r2:not found", answers.poll(5, TimeUnit.SECONDS));
        // Calls with a null callback end in the checked exceptions from the exception package.
        assertThrows(PIOMCRichContentException.class, () -> EvdeNorManager.getRichContent("r1", null));
        assertThrows(PIOMCMessageException.class, () -> EvdeNorManager.getMessages(null, null));
    }

    @Test
    public void viewSessionPostsOneDisplayEventAndOpenGoesAtOnce() throws Exception {
        // Finishing before the view is visible throws, and so does a second visible call, so the
        // two calls must alternate.
        assertThrows(PIOMCMessageException.class, EvdeNorManager::onMessageCenterViewFinished);
        EvdeNorManager.onMessageCenterViewVisible();
        assertThrows(PIOMCMessageException.class, EvdeNorManager::onMessageCenterViewVisible);
        // Displays are held until the view finishes, then go out together in one POST on the id
        // path.
        EvdeNorManager.trackMessageDisplay("d1");
        EvdeNorManager.trackMessageDisplay("d2");
        EvdeNorManager.onMessageCenterViewFinished();
        JSONObject display = new JSONObject(server.await("id", 1, 5000).body);
        assertEquals(DeviceInfo.INSTANCE.getDeviceId(), display.getString("di"));
        JSONArray events = display.getJSONArray("events");
        assertEquals(2, events.length());
        // Both display events arrive in call order, each under the key ei.
        assertEquals("d1d2", events.getJSONObject(0).getString("ei") + events.getJSONObject(1).getString("ei"));
        // An open is posted at once on the io path, without waiting for a view session.
        EvdeNorManager.trackMessageOpened("o1");
        EvdeNorServer.Received open = server.await("io", 1, 5000);
        assertEquals("/v2/ACCT1/io/KEY1", open.path);
        assertEquals("o1", new JSONObject(open.body).getJSONArray("events").getJSONObject(0).getString("ei"));
    }
}
