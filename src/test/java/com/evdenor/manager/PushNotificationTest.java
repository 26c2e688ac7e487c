/*
 * Robolectric tests of push handling: which incoming messages are rebroadcast, how a saved rich
 * push is sent, what the register params report about notification permission, and how
 * notification categories are checked and stored. Before the first test, startSdk hands
 * PushNotificationHandler a context wrapper that records the permission of each ordered broadcast,
 * then starts EvdeNorManager. The static started flag skips this afterwards, so later tests share
 * that wrapper. Broadcasts are read from the shadow application through broadcasts, and inputs
 * come from message and category.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rich push, the delayed rich push, the register params and notification categories. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /**
     * Static, like started, so it persists across test instances. The exact-list check in
     * delayedRichPushIsSentOnce therefore needs no other test to have sent an ordered broadcast
     * through the wrapper.
     */
    private static final List<String> permissions = new ArrayList<>();
    private final PushNotificationHandler handler = PushNotificationHandler.INSTANCE;

    private static boolean started;

    @Before
    public void startSdk() {
        if (started) {
            return;
        }
        started = true;
        Application app = RuntimeEnvironment.getApplication();
        // Records the permission of ordered broadcasts; init keeps this first context.
        PushNotificationHandler.INSTANCE.init(new ContextWrapper(app) {
            @Override
            public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
                permissions.add(receiverPermission);
                super.sendOrderedBroadcast(intent, receiverPermission);
            }
        });
        EvdeNorManager.start(app);
    }

    private static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action == null ? i.getData() != null : action.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    /**
     * The data always holds k=x and holds rsys_src only when src is not null, so the two calls in
     * the rich push test differ by that one key.
     */
    private static RemoteMessage message(String src) {
        Bundle data = new Bundle();
        data.putString("k", "x");
        if (src != null) {
            data.putString("rsys_src", src);
        }
        return new RemoteMessage(data);
    }

    @Test
    public void richPushIsBroadcastAsReceiveIntent() throws Exception {
        EvdeNorManager.handleMessage(message(null));
        EvdeNorManager.handleMessage(message("ORCL"));
        // Polls up to 100 times 50 ms, about 5 s, for the first broadcast, then waits 200 ms more
        // so that an unwanted second one could still appear before the count.
        for (int i = 0; i < 100 && broadcasts(RECEIVE).isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        List<Intent> sent = broadcasts(RECEIVE);
        // Only the message carrying rsys_src is expected back, with its own data plus an fr extra.
        assertEquals(1, sent.size());
        assertEquals("fcmis", sent.get(0).getStringExtra("fr"));
        assertEquals("x", sent.get(0).getStringExtra("k"));
        assertEquals("ORCL", sent.get(0).getStringExtra("rsys_src"));
    }

    @Test
    public void delayedRichPushIsSentOnce() {
        Application app = RuntimeEnvironment.getApplication();
        EvdeNorManager.saveDelayedRichPush("evdenor://rich/1", "ei-1");
        EvdeNorManager.sendDelayedRichPush();
        // The second send must find nothing saved, hence exactly one data-carrying broadcast.
        EvdeNorManager.sendDelayedRichPush();
        List<Intent> sent = broadcasts(null);
        assertEquals(1, sent.size());
        assertEquals("evdenor://rich/1", sent.get(0).getDataString());
        assertEquals("ei-1", sent.get(0).getStringExtra(EvdeNorManager.EVENT_INSTANCE_KEY));
        assertEquals(app.getPackageName(), sent.get(0).getPackage());
        assertEquals(List.of(app.getPackageName() + ".permission.EVDENOR_MESSAGE"), permissions);
    }

    @Test
    public void registerParamsCarryNotificationPermission() {
        // perm is a JSON array as text: ["alerts"] while notifications are enabled, as by default
        // here, and [] once the shadow reports them disabled; other header types get null params.
        assertEquals("[\"alerts\"]", handler.getParams(HeaderType.REGISTER).get("perm"));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .setNotificationsEnabled(false);
        assertEquals("[]", handler.getParams(HeaderType.REGISTER).get("perm"));
        assertNull(handler.getParams(HeaderType.ENGAGEMENT));
    }

    /**
     * One button per id, so id 2 gives action open2 and label Label 2; no ids give an empty button
     * list.
     */
    private static NotificationCategory category(String identifier, String... buttonIds) {
        List<ActionPayload> buttons = new ArrayList<>();
        for (String id : buttonIds) {
            ActionPayload button = new ActionPayload();
            button.setId(id);
            button.setAction("open" + id);
            button.setLabel("Label " + id);
            buttons.add(button);
        }
        NotificationCategory category = new NotificationCategory();
        category.setIdentifier(identifier);
        category.setButtons(buttons);
        return category;
    }

    @Test
    public void categoriesAreStoredRemovedAndCleared() {
        assertTrue(EvdeNorManager.addCategory(category("reply", "1", "2")));
        NotificationCategory stored = EvdeNorManager.getCategory("reply");
        assertEquals("reply", stored.getIdentifier());
        assertEquals(2, stored.getButtons().size());
        assertEquals("2", stored.getButtons().get(1).getId());
        assertEquals("open2", stored.getButtons().get(1).getAction());
        assertEquals("Label 2", stored.getButtons().get(1).getLabel());

        // Rejected shapes: a repeated button id, no buttons, and an empty identifier; a rejected
        // category is not stored, as the dup lookup shows.
        assertFalse(EvdeNorManager.addCategory(category("dup", "1", "1")));
        assertFalse(EvdeNorManager.addCategory(category("none")));
        assertFalse(EvdeNorManager.addCategory(category("", "1")));
        assertNull(EvdeNorManager.getCategory("dup"));

        assertFalse(EvdeNorManager.removeCategory("unknown"));
        assertTrue(EvdeNorManager.addCategory(category("other", "3")));
        assertTrue(EvdeNorManager.removeCategory("other"));
        assertNull(EvdeNorManager.getCategory("other"));

        // A removed identifier can be added again; clearCategories then drops both stored
        // categories.
        assertTrue(EvdeNorManager.addCategory(category("other", "3")));
        EvdeNorManager.clearCategories();
        assertNull(EvdeNorManager.getCategory("reply"));
        assertNull(EvdeNorManager.getCategory("other"));
    }
}
