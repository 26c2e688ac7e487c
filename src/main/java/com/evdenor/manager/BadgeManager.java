/*
 * Keeps a launcher badge count, saved in ConfigStore, behind an enabled flag that defaults to
 * true. setBadgeCount checks the count and records the caller's listener. applyBadgeCount then
 * either updates the launcher icon at once or hands the count to BadgeHelper. BadgeHelper's result
 * comes back through onSuccess or onFailure, which apply the launcher badge and pass the message
 * on to that listener.
 */
package com.evdenor.manager;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

class BadgeManager implements ResultListener {
    private static BadgeManager instance;
    private Context context;
    private BadgeHelper helper;
    private ResultListener listener;
    private ConfigStore preferences;
    private boolean notifyOnChange;
    private int badgeCount;

    private BadgeManager(Context context) {
        this.context = context;
        preferences = new ConfigStore(context);
        helper = new BadgeHelper();
        helper.init(this.context);
        helper.setListener(this);
    }

    /**
     * The first call creates the instance and keeps its Context; later calls return it and ignore
     * their argument.
     */
    public static BadgeManager getInstance(Context context) {
        if (instance == null) {
            instance = new BadgeManager(context);
        }
        return instance;
    }

    public int getBadgeCount() {
        return preferences.getInt("msg_center_badge_count");
    }

    public void setBadgingEnabled(boolean isEnabled) {
        preferences.putBoolean("messageCenterBadgingEnabled", isEnabled);
    }

    public boolean isBadgingEnabled() {
        return preferences.getBoolean("messageCenterBadgingEnabled", true);
    }

    /**
     * A negative count is logged and dropped before the listener or the notify flag is replaced.
     */
    public void setBadgeCount(int count, boolean notifyOnChange, boolean listenerReqd, ResultListener listener) {
        if (!isValidCount(count)) {
            Logger.debug("PIOBM Badge Count value should be greater than or equal to 0");
            return;
        }

        this.listener = listener;
        this.notifyOnChange = notifyOnChange;
        applyBadgeCount(count, listenerReqd);
    }

    protected void applyBadgeCount(int count, boolean listenerReqd) {
        boolean isEnabledForListener = isBadgingEnabled();
        MessageCenterManager.getInstance(context).isMessageCenterEnabled();
        // Stored even when badging is off, so a later helper callback applies this latest value.
        badgeCount = count;
        if (isEnabledForListener) {
            Logger.debug("PIOBM sBC" + isEnabledForListener + listenerReqd);
            preferences.putInt("msg_center_badge_count", count);
            // With listenerReqd the launcher badge waits for the helper's callback; without it the
            // badge is set here and no listener is called.
            if (listenerReqd) {
                helper.syncBadgeCount(count);
            } else {
                updateLauncherBadge(count);
            }
        } else {
            Logger.info("Please enable message center badging by using setIsMessageCenterBadgingEnabled() API");
        }
    }

    private boolean isValidCount(int count) {
        return count >= 0;
    }

    public void updateLauncherBadge(int badgeCount) {
        Logger.debug("PIOBM SBOAI" + badgeCount);
        // Any exception from the badge library is logged and swallowed, so callers never see a
        // failure.
        try {
            ShortcutBadger.applyCount(context, badgeCount);
        } catch (Exception e) {
            Logger.debug("PIOBM sBOAI error :" + e.getMessage());
        }
    }

    @Override
    public void onSuccess(String message) {
        updateLauncherBadge(badgeCount);
        listener.onSuccess(message);
    }

    @Override
    public void onFailure(String message) {
        // On failure the launcher badge is still set, but only when notifyOnChange was true.
        if (notifyOnChange) {
            updateLauncherBadge(badgeCount);
        }
        listener.onFailure(message);
    }
}
