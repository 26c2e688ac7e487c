package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;

/**
 * Sends an intent as a broadcast from a background thread, so the caller (a push handler on the
 * main thread) does not wait for it.
 */
class IntentDispatchTask {

    private final Context context;

    IntentDispatchTask(Context context) {
        this.context = context;
    }

    void execute(final Intent intent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("PIOIDT e sending " + intent.getAction());
                context.sendBroadcast(intent);
            }
        }).start();
    }
}
