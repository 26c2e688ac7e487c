package com.evdenor.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the taps on a carousel notification: "nav" from the arrows pages the carousel, "image"
 * from a page opens its deep link (or the app). It may run in a fresh process, so it starts
 * PushNotificationHandler first.
 */
public class PIORemoteViewClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationHandler.INSTANCE.init(context.getApplicationContext());

        String clickSource = intent.getStringExtra("click_src");
        Logger.debug("PIORVCR oR click_src: " + clickSource);
        if ("nav".equals(clickSource)) {
            int notificationId = intent.getIntExtra("notificationId", -1);
            int navId = intent.getIntExtra("nav_id", -1);
            PushNotificationHandler.INSTANCE.updateCarousel(context, notificationId,
                    navId == R.id.notification_nav_right, navId == R.id.notification_nav_left);
        } else if ("image".equals(clickSource)) {
            PushNotificationHandler.INSTANCE.handleClick(context, intent);
        }
    }
}
