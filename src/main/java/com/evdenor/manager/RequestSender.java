package com.evdenor.manager;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Network request type: Get (inbox, rich content) or Post (engagement events)
 * Request type : Message center
 */
class RequestSender extends BaseRequest {

    // Prefixes of the extra data that tell the three kinds of request apart in onResponse
    private static final String KIND_INBOX = "inbox:";
    private static final String KIND_RICH_CONTENT = "rich:";
    private static final String KIND_EVENT = "event:";

    private ConfigResponseListener listener;

    void setListener(ConfigResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches the inbox; the response is keyed by the API key this request used.
     */
    void fetch(String inboxName) {
        String url = ConfigManager.INSTANCE.buildMessageCenterUrl(context, RequestType.TYPE_MESSAGE_CENTER);
        if (TextUtils.isEmpty(url)) {
            Logger.debug("PIOMCRS f message center url unavailable");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("httpRequestUrl", url + inboxName);
        params.put("httpRequestType", "GET");
        params.put("httpRequestHeaderAccept", "application/json");
        params.put("httpRequestExtraData", KIND_INBOX + ConfigManager.INSTANCE.getApiKey());
        sendRequest(params);
    }

    /**
     * Fetches the rich content at the form link; the response is keyed by the message id.
     */
    void requestRichContent(String messageId, String formLink) {
        Map<String, String> params = new HashMap<>();
        params.put("httpRequestUrl", formLink);
        params.put("httpRequestType", "GET");
        params.put("httpRequestExtraData", KIND_RICH_CONTENT + messageId);
        sendRequest(params);
    }

    /**
     * Posts the JSON in params' payload as a display or open event.
     */
    void sendEvent(MessageEventType eventType, Map<String, String> params) {
        String url = ConfigManager.INSTANCE.getUrl(eventType == MessageEventType.MSG_OPEN
                ? RequestType.TYPE_MC_OPEN_EVENT : RequestType.TYPE_MC_DISPLAY_EVENT);
        if (TextUtils.isEmpty(url)) {
            Logger.debug("PIOMCRS sE event url unavailable");
            return;
        }
        Map<String, String> request = new HashMap<>();
        request.put("httpRequestUrl", url);
        request.put("httpRequestType", "POST");
        request.put("httpRequestContentType", "application/json");
        request.put("httpRequestHeaderAccept", "application/json");
        request.put("payload", params.get("payload"));
        request.put("httpRequestExtraData", KIND_EVENT + eventType);
        sendRequest(request);
    }

    /**
     * Event answers are only logged. Inbox and rich-content answers go to the listener: 200 and
     * 202 as a success, any other status as a failure.
     */
    @Override
    public void onResponse(ApiResponse response) {
        if (response == null) {
            return;
        }
        String extraData = response.getExtraData();
        if (extraData.startsWith(KIND_EVENT)) {
            Logger.debug("PIOMCRS oR " + extraData + " status: " + response.getStatusCode()
                    + " " + response.getResponseBody());
            return;
        }
        response.setKey(extraData.substring(extraData.indexOf(':') + 1));
        if (listener != null) {
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK
                    || response.getStatusCode() == HttpURLConnection.HTTP_ACCEPTED) {
                listener.onSuccess(response);
            } else {
                listener.onFailure(response);
            }
        }
    }
}
