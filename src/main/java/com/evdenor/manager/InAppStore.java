package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * This is a process-wide singleton and the listener of InAppMessageRequest. It keeps the send time
 * of the last successful in-app fetch, which buildInAppUrl sends as modifiedSince.
 */
class InAppStore implements ConfigResponseListener {

    private static InAppStore instance;
    private ConfigStore configStore;
    private final InAppMessageRequest request;

    private InAppStore(Context context) {
        configStore = new ConfigStore(context);
        request = new InAppMessageRequest();
        request.init(context);
        request.setListener(this);
    }

    /**
     * The context from the first call is kept.
     */
    static synchronized InAppStore getInstance(Context context) {
        if (instance == null) {
            instance = new InAppStore(context);
        }
        return instance;
    }

    /**
     * Fetches in-app messages through the one request this store listens to.
     */
    void fetch() {
        request.fetch();
    }

    /**
     * Returns null when no fetch has succeeded yet or the stored time cannot be parsed.
     */
    Date getModifiedSince() {
        String modifiedSince = configStore.getString("iamModifiedSince");
        if (TextUtils.isEmpty(modifiedSince)) {
            return null;
        }
        try {
            return DateUtils.parseDate(modifiedSince, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        } catch (ParseException e) {
            Logger.debug("PIOIAMS gMS " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onSuccess(ApiResponse response) {
        configStore.putString("iamModifiedSince", response.getRequestSentAt());
    }

    @Override
    public void onFailure(ApiResponse response) {
        Logger.debug("PIOIAMS oF " + response.getResponseBody());
    }
}
