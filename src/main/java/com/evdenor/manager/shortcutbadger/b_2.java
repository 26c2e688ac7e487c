package com.evdenor.manager.shortcutbadger;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Sets the launcher badge through ShortcutBadger.
 */
public final class b_2 {

    /**
     * Returns false when no supported launcher takes the count.
     */
    public static boolean a(Context context, int count) {
        return ShortcutBadger.applyCount(context, count);
    }
}
