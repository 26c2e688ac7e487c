package com.evdenor.manager;

import android.content.Context;

/**
 * The SDK's entry point. An app calls start once with its Context; start reads the default config
 * file from the app's assets and registers the device.
 */
public final class EvdeNorManager {
    /**
     * The extra under which a rich push's instance id travels.
     */
    public static final String EVENT_INSTANCE_KEY = "ei";

    private EvdeNorManager() {
    }

    public static void start(Context context) {
        final Context appContext = context.getApplicationContext();
        AppInfo.INSTANCE.init(appContext);
        DeviceInfo.INSTANCE.init(appContext);
        PushNotificationHandler.INSTANCE.init2(appContext);
        PushRegistrationManager.INSTANCE.init(appContext);
        ConfigManager.INSTANCE.init3(appContext);
        MessageCenterManager.getInstance(appContext);
    }

    /**
     * Configures the SDK from another config file in the app's assets. Errors, and the outcome of
     * an account switch, reach the callback; null means success.
     */
    public static void configure(String configFileName, ErrorCallback errorCallback) {
        ConfigManager.INSTANCE.loadConfigFile(configFileName, errorCallback);
    }
}
