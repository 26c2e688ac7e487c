package com.evdenor.manager;

import android.content.Context;

/**
 * The user's profile: the user id and the verified user id the message center asks for.
 */
class ProfileStore {
    private static ProfileStore instance;
    private final ConfigStore preferences;

    private ProfileStore(Context context) {
        preferences = new ConfigStore(context);
    }

    static ProfileStore getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileStore(context);
        }
        return instance;
    }

    String getUserId() {
        return preferences.getString("profile_user_id");
    }

    void setUserId(String userId) {
        preferences.putString("profile_user_id", userId);
    }

    String getVerifiedUserId() {
        return preferences.getString("profile_verified_user_id");
    }

    void setVerifiedUserId(String verifiedUserId) {
        preferences.putString("profile_verified_user_id", verifiedUserId);
    }

    /**
     * Clears the profile, as when the SDK switches to another account.
     */
    void reset() {
        preferences.removeWithPrefix("profile_");
    }
}
