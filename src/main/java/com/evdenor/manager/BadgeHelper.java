package com.evdenor.manager;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Network request type: Post
 * Request type : Message center badge
 * Sends the badge count to the server; the listener hears the outcome with a message.
 */
class BadgeHelper extends BaseRequest {

    private ResultListener listener;

    void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Posts the count as the form parameter "badge" to the badge URL, which carries the device
     * id. Without a URL the listener hears a failure and nothing is sent.
     */
    void syncBadgeCount(int count) {
        String url = ConfigManager.INSTANCE.buildBadgeUrl(context, RequestType.TYPE_MSG_CENTER_BADGE);
        Logger.debug("PIOBH sBC url: " + url);
        if (TextUtils.isEmpty(url)) {
            notifyListener(false, "Badge count sync not supported");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("httpRequestUrl", url);
        params.put("httpRequestType", "POST");
        params.put("httpRequestContentType", "application/x-www-form-urlencoded");
        params.put("badge", String.valueOf(count));
        sendRequest(params);
    }

    /**
     * 200 and 202 are a success; any other status, or no answer, a failure.
     */
    @Override
    public void onResponse(ApiResponse response) {
        if (response == null) {
            notifyListener(false, "Badge count sync failed: no response");
        } else if (response.getStatusCode() == HttpURLConnection.HTTP_OK || response.getStatusCode() == HttpURLConnection.HTTP_ACCEPTED) {
            notifyListener(true, "Badge count synced");
        } else {
            notifyListener(false, "Badge count sync failed: " + response.getStatusCode() + " " + response.getResponseBody());
        }
    }

    private void notifyListener(boolean isSuccess, String message) {
        Logger.debug("PIOBH nL " + isSuccess + " " + message);
        if (listener != null) {
            if (isSuccess) {
                listener.onSuccess(message);
            } else {
                listener.onFailure(message);
            }
        }
    }
}
