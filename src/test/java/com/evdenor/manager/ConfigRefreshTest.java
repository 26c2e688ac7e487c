/*
 * Runs the SDK against an EvdeNorServer and counts fc requests, which fetch the config. The first
 * fetch follows start. The next one needs an app open, and a later open fetches again only after
 * the stored last-fetch date has been moved more than a day back. The stored date is keyed by the
 * account token followed by the API key.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.evdenor.server.EvdeNorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** An app-open event refreshes the config, at most once per 24 hours. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRefreshTest {

    @Test
    public void appOpenFetchesChangedConfigOncePerDay() throws Exception {
        EvdeNorServer server = new EvdeNorServer();
        server.start(18443);
        Application app = RuntimeEnvironment.getApplication();
        EvdeNorManager.start(app);
        server.await("fc", 1, 5000); // the server holds no config yet: 404, nothing stored

        server.putConfig("ACCT1", "KEY1", "{\"evdenor\": {\"apiKey\": \"KEY1\", \"accountToken\": \"ACCT1\","
                + " \"apiHost\": \"localhost:18443\", \"conversionUrl\": \"https://localhost:18443/conv2\"},"
                + " \"google\": {\"projectId\": \"123456789012\"}}");
        // A full activity cycle counts as an app open, and it triggers the second fetch, which the
        // server now answers with the config just put there.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertEquals("/v2/ACCT1/fc/KEY1", server.await("fc", 2, 5000).path);
        // Polls for up to five seconds, in 100 ms steps, until the answer has been saved with its
        // fetch date.
        for (int i = 0; i < 50 && ConfigManager.INSTANCE.getLastFetchDate("ACCT1KEY1") == null; i++) {
            Thread.sleep(100);
        }
        // The conversion URL now comes from the fetched config.
        assertEquals("https://localhost:18443/conv2", ConfigManager.INSTANCE.getConversionUrl());

        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // A second open within the day sends nothing. The pause gives any request time to arrive
        // before counting.
        Thread.sleep(500);
        assertEquals(2, server.received("fc").size());

        Date dayAgo = new Date(System.currentTimeMillis() - 25 * 3600 * 1000L); // last fetch 25 h ago: fetch again
        // Backdates the stored fetch date in the format the SDK writes, so the next open treats it
        // as 25 hours old.
        ConfigManager.INSTANCE.storeValue("ACCT1KEY1", DateUtils.formatDate(dayAgo, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("/v2/ACCT1/fc/KEY1", server.await("fc", 3, 5000).path);
        server.shutdown();
    }
}
