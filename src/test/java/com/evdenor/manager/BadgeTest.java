/*
 * Starts an EvdeNorServer on the port named in the test config's apiHost and sets badge counts
 * through EvdeNorManager. It checks the ub sync request on the server and the badge broadcasts on
 * the launcher. Its static helpers are also used by BadgeRulesTest, which runs the same setup
 * without a server.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.evdenor.server.EvdeNorServer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The badge count is stored, synced with the server and set on the launcher. */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {

    /** A launcher activity and a badge receiver, which ShortcutBadger needs. */
    static void addLauncher(Application app) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(app, "com.evdenor.manager.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter makes this component the package's launcher activity, which is
        // the entry the badge is set on.
        pm.addIntentFilterForActivity(main, launcher);
        ComponentName receiver = new ComponentName(app, "com.evdenor.manager.Badge");
        pm.addReceiverIfNotPresent(receiver);
        // The receiver answers the badge-count broadcast, and badges() reads those broadcasts back
        // from the shadow application.
        pm.addIntentFilterForReceiver(receiver, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    /** The launcher badge counts broadcast so far. */
    static String badges(Application app) {
        StringBuilder counts = new StringBuilder();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.hasExtra("badge_count")) {
                // The -1 default is never used, because hasExtra was checked first. Counts are
                // joined with spaces, so broadcasts of 3 and then 2 read as "3 2".
                counts.append(intent.getIntExtra("badge_count", -1)).append(' ');
            }
        }
        return counts.toString().trim();
    }

    /**
     * Turns each asynchronous result into "ok" or "failed" on the queue, so a test can poll for it
     * with a timeout.
     */
    static ResultListener listener(LinkedBlockingQueue<String> outcome) {
        return new ResultListener() {
            public void onSuccess(String message) { outcome.add("ok"); }
            public void onFailure(String message) { outcome.add("failed"); }
        };
    }

    @Test
    public void syncsCountThenSetsLauncherBadge() throws Exception {
        EvdeNorServer server = new EvdeNorServer();
        server.start(18443);
        Application app = RuntimeEnvironment.getApplication();
        addLauncher(app);
        EvdeNorManager.start(app);
        LinkedBlockingQueue<String> outcome = new LinkedBlockingQueue<>();

        EvdeNorManager.setBadgeCount(3, false, true, listener(outcome));
        // The count is stored right away, while the server's answer comes later and is awaited on
        // the next line.
        assertEquals(3, EvdeNorManager.getBadgeCount());
        assertEquals("ok", outcome.poll(5, TimeUnit.SECONDS));
        EvdeNorServer.Received sync = server.received("ub").get(0);
        // The sync uses the ub path for the account token and API key, with the device id as the
        // di query parameter.
        assertEquals("/v2/ACCT1/ub/KEY1?di=" + DeviceInfo.INSTANCE.getDeviceId(), sync.path);
        assertEquals("3", sync.params.get("badge"));
        assertEquals("3", badges(app));

        // With the last argument false no sync is sent, so the server still holds one ub request,
        // yet the launcher badge is still set again and appends 2.
        EvdeNorManager.setBadgeCount(2, false, false, listener(outcome));
        assertEquals("3 2", badges(app));
        assertEquals(1, server.received("ub").size());
        server.shutdown();
    }
}
