/*
 * Static facade: start stores the application context and initialises the SDK's singletons, and
 * every other method forwards to one of them. Most managers are fetched with the stored context,
 * so start must run first; until then appContext is null and that null is what their getInstance
 * calls receive.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.evdenor.manager.exception.PIOMCMessageException;
import com.evdenor.manager.exception.PIOMCRichContentException;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The SDK's entry point. An app calls start once with its Context, in Application.onCreate; start
 * reads the default config file from the app's assets and registers the device. The other calls
 * hand on to the SDK's managers, with the context kept from start.
 */
public final class EvdeNorManager {
    /**
     * The extra under which a rich push's instance id travels.
     */
    public static final String EVENT_INSTANCE_KEY = "ei";

    /**
     * Written only by start; holding the application context rather than the caller's avoids
     * keeping an Activity referenced.
     */
    private static Context appContext;

    private EvdeNorManager() {
    }

    /**
     * Initialises AppInfo, DeviceInfo, PushNotificationHandler, PushRegistrationManager and
     * ConfigManager in that order, then the message center. A second call runs them again, but
     * PushRegistrationManager.init ignores repeats and InAppStore keeps the context from its first
     * call.
     */
    public static void start(Context context) {
        appContext = context.getApplicationContext();
        AppInfo.INSTANCE.init(appContext);
        DeviceInfo.INSTANCE.init(appContext);
        PushNotificationHandler.INSTANCE.init(appContext);
        PushRegistrationManager.INSTANCE.init(appContext);
        ConfigManager.INSTANCE.init(appContext);
        // Called only to create the message center singleton with the context; the returned
        // instance is not used here.
        MessageCenterManager.getInstance(appContext);
    }

    /**
     * Configures the SDK from another config file in the app's assets. Errors, and the outcome of
     * an account switch, reach the callback; null means success.
     */
    public static void configure(String configFileName, ErrorCallback errorCallback) {
        ConfigManager.INSTANCE.loadConfigFile(configFileName, errorCallback);
    }

    /**
     * The push token, registered with the server at once.
     */
    public static void setRegistrationKey(String key) {
        DeviceInfo.INSTANCE.setRegistrationKey(key);
        // The key is stored before registering because register gathers its params from DeviceInfo
        // at send time. The false flag is unused and no callback is attached, so the outcome is
        // only logged.
        PushRegistrationManager.INSTANCE.register(false);
    }

    public static void setUserId(String userId) {
        // Stored in ProfileStore under profile_user_id, where MessageCenter reads it and
        // ProfileStore.reset clears it.
        ProfileStore.getInstance(appContext).setUserId(userId);
    }

    public static void setVerifiedUserId(String verifiedUserId) {
        ProfileStore.getInstance(appContext).setVerifiedUserId(verifiedUserId);
    }

    public static void getMessages(String messageCenterName, MessageCenterCallback callback) throws PIOMCMessageException {
        MessageCenterManager.getInstance(appContext).getMessages(messageCenterName, callback);
    }

    public static void getRichContent(String messageId, RichContentCallback callback) throws PIOMCRichContentException {
        MessageCenterManager.getInstance(appContext).getRichContent(messageId, callback);
    }

    public static void onMessageCenterViewVisible() throws PIOMCMessageException {
        // Pair with onMessageCenterViewFinished, which stops the session started here.
        MessageCenterManager.getInstance(appContext).startEngagementSession();
    }

    public static void onMessageCenterViewFinished() throws PIOMCMessageException {
        MessageCenterManager.getInstance(appContext).stopEngagementSession();
    }

    public static void trackMessageDisplay(String messageId) {
        MessageCenterManager.getInstance(appContext).trackMessageDisplay(messageId);
    }

    public static void trackMessageOpened(String messageId) {
        MessageCenterManager.getInstance(appContext).trackMessageOpened(messageId);
    }

    public static void setMessageCenterEnabled(boolean enabled) {
        MessageCenterManager.getInstance(appContext).setMessageCenterEnabled(enabled);
    }

    public static void setBadgeCount(int count, boolean notifyOnChange, boolean listenerReqd, ResultListener listener) {
        // All four arguments are passed unchanged to BadgeManager.
        BadgeManager.getInstance(appContext).setBadgeCount(count, notifyOnChange, listenerReqd, listener);
    }

    public static int getBadgeCount() {
        return BadgeManager.getInstance(appContext).getBadgeCount();
    }

    public static void setIsMessageCenterBadgingEnabled(boolean enabled) {
        BadgeManager.getInstance(appContext).setBadgingEnabled(enabled);
    }

    public static void startGeofenceMonitoring(GeofenceRegion geofenceRegion, RegionCallback callback) {
        RegionManager.getInstance(appContext).startGeofenceMonitoring(geofenceRegion, callback);
    }

    public static void stopGeofenceMonitoring(GeofenceRegion geofenceRegion, RegionCallback callback) {
        RegionManager.getInstance(appContext).stopGeofenceMonitoring(geofenceRegion, callback);
    }

    public static void startBeaconMonitoring(BeaconRegion beaconRegion, RegionCallback callback) {
        RegionManager.getInstance(appContext).startBeaconMonitoring(beaconRegion, callback);
    }

    public static void stopBeaconMonitoring(BeaconRegion beaconRegion, RegionCallback callback) {
        RegionManager.getInstance(appContext).stopBeaconMonitoring(beaconRegion, callback);
    }

    /**
     * Hands a push message to the SDK.
     */
    public static void handleMessage(RemoteMessage remoteMessage) {
        // Uses only PushNotificationHandler's own state, which start initialises; appContext is
        // not read here.
        PushNotificationHandler.INSTANCE.handleMessage(remoteMessage);
    }

    public static void setRichPushDelayed(boolean isDelayed) {
        PushNotificationHandler.INSTANCE.setRichPushDelayed(isDelayed);
    }

    public static boolean isRichPushDelayed() {
        return PushNotificationHandler.INSTANCE.isRichPushDelayed();
    }

    /**
     * Stores the url and instance id for a later sendDelayedRichPush.
     */
    public static void saveDelayedRichPush(String url, String instanceId) {
        PushNotificationHandler.INSTANCE.saveDelayedRichPush(url, instanceId);
    }

    public static void sendDelayedRichPush() {
        PushNotificationHandler.INSTANCE.sendDelayedRichPush();
    }

    public static RemoteViews createCarouselNotification(Intent intent, int id, NotificationCompat.Builder notificationBuilder) {
        // Builds the carousel layout for this notification id; taps on it reach
        // PIORemoteViewClickReceiver.
        return PushNotificationHandler.INSTANCE.createCarouselNotification(intent, id, notificationBuilder);
    }

    public static boolean addCategory(NotificationCategory notificationCategory) {
        return PushNotificationHandler.INSTANCE.addCategory(notificationCategory);
    }

    public static NotificationCategory getCategory(String identifier) {
        return PushNotificationHandler.INSTANCE.getCategory(identifier);
    }

    public static boolean removeCategory(String identifier) {
        return PushNotificationHandler.INSTANCE.removeCategory(identifier);
    }

    public static void clearCategories() {
        PushNotificationHandler.INSTANCE.clearCategories();
    }

    public static void fetchInAppMessages() {
        // Runs InAppStore's single request; on success InAppStore stores that request's send time
        // as the next modifiedSince.
        InAppStore.getInstance(appContext).fetch();
    }
}
