/*
 * Tests BadgeManager's rules when the sync always fails. Each result of setBadgeCount lands on one
 * queue through BadgeTest.listener, and BadgeTest.badges shows which counts reached the launcher.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules: negative counts are dropped, nothing is stored with badging off, a failed sync sets the badge only on notifyOnChange. */
@RunWith(RobolectricTestRunner.class)
public class BadgeRulesTest {

    @Test
    public void dropsOrKeepsCountsByTheRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BadgeTest.addLauncher(app);
        EvdeNorManager.start(app); // no server: every sync fails
        BadgeManager badgeManager = BadgeManager.getInstance(app);
        LinkedBlockingQueue<String> outcome = new LinkedBlockingQueue<>();

        // The count of -1 puts nothing on the queue. The first poll below therefore gets the
        // result for 4, which fails with the second argument false and so broadcasts no badge.
        badgeManager.setBadgeCount(-1, true, true, BadgeTest.listener(outcome));
        badgeManager.setBadgeCount(4, false, true, BadgeTest.listener(outcome));
        assertEquals("failed", outcome.poll(20, TimeUnit.SECONDS));
        assertEquals("", BadgeTest.badges(app));
        // With the second argument true, the same failure still sets the launcher badge to 5.
        badgeManager.setBadgeCount(5, true, true, BadgeTest.listener(outcome));
        assertEquals("failed", outcome.poll(20, TimeUnit.SECONDS));
        assertEquals("5", BadgeTest.badges(app));
        // Exactly two results came back, which shows the -1 call never answered.
        assertNull(outcome.poll());

        badgeManager.setBadgingEnabled(false);
        badgeManager.setBadgeCount(6, true, false, BadgeTest.listener(outcome));
        // With badging off, count 6 is neither stored nor broadcast, and the stored count stays 5.
        assertEquals(5, badgeManager.getBadgeCount());
        assertEquals("5", BadgeTest.badges(app));
    }
}
