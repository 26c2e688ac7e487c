/*
 * Checks the errors EvdeNorManager.configure reports, before and after start reads the test
 * config. The configure helper turns the error callback into its message, so each case is one
 * assertEquals.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's start from its config file, and the errors configure reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConfigManager config = ConfigManager.INSTANCE;

    private static String configure(String fileName) {
        // The lambda writes into a one-element array, which is read right after configure returns,
        // so the callback must run during the call. "not called" means it never ran, and null
        // means success.
        final String[] message = {"not called"};
        EvdeNorManager.configure(fileName, e -> message[0] = e == null ? null : e.getMessage());
        return message[0];
    }

    @Test
    public void startReadsTheConfigFileAndConfigureReportsErrors() {
        // Before start there is no context, so even the valid file is refused.
        assertEquals(ConfigError.CONTEXT_NULL.getMessage(), configure("evdenor_config.json"));

        EvdeNorManager.start(app);

        assertTrue(config.isConfigured());
        assertEquals("KEY1", config.getActiveConfig().getApiKey());
        assertEquals("localhost:18443", config.getApiHost());
        assertNull("same account", configure("evdenor_config.json"));
        assertEquals(ConfigError.MISSING_CONFIG_FILENAME.getMessage(), configure(""));
        assertEquals(ConfigError.FILE_UNREADABLE.getMessage(), configure("missing.json"));
        assertEquals(ConfigError.INVALID_ACCOUNT_TOKEN.getMessage(), configure("no_token.json"));
        assertEquals(ConfigError.INVALID_APIKEY.getMessage(), configure("no_key.json"));
        String parseError = configure("bad.json");
        assertNotNull(parseError);
        // The parse error text comes from the JSON parser, so only one word in it is checked.
        assertTrue(parseError, parseError.contains("character"));
        // None of the failed calls replaced the key that start loaded.
        assertEquals("KEY1", config.getApiKey());
    }
}
