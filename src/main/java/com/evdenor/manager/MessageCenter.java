package com.evdenor.manager;

import android.content.Context;

/**
 * The message center's view of the user, read from the profile.
 */
enum MessageCenter {
    INSTANCE;

    private ProfileStore profileStore;

    void init(Context context) {
        profileStore = ProfileStore.getInstance(context);
    }

    String getUserId() {
        return profileStore.getUserId();
    }

    String getVerifiedUserId() {
        return profileStore.getVerifiedUserId();
    }
}
