/*
 * Fetches in-app message content with a GET request and hands the result to a listener. fetch
 * builds the URL from ConfigManager, marks a request as in flight and passes the request settings
 * to the inherited sendRequest. onResponse later clears that mark, keeps the body on success and
 * forwards the outcome through dispatchResult. A second fetch while the mark is set is dropped
 * with a warning, so callers should wait for a response. Connectivity changes are ignored.
 */
package com.evdenor.manager;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Network request type: Get
 * Request type : InApp message
 */
class InAppMessageRequest extends BaseRequest {

    private ConfigResponseListener listener;
    /**
     * Set by fetch before sending and cleared only when onResponse receives a non-null response;
     * while it is true, later fetch calls return early.
     */
    private boolean inProgress;
    /**
     * Holds the body of the last 200 or 202 response; overwritten on each success and left as is
     * on failure.
     */
    private String iamPayload;

    // Callback for success (200/202) or failure response
    @Override
    public void onResponse(ApiResponse response) {
        if (response != null) {
            inProgress = false;
            // Both 200 and 202 count as success; any other code, for example 404, goes to
            // onFailure with the body as the reason.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK || response.getStatusCode() == HttpURLConnection.HTTP_ACCEPTED) {
                Logger.v("PIOIAMReqM oS IAM Received Successfully");
                this.iamPayload = response.getResponseBody();
                dispatchResult(true, iamPayload, null, response.getRequestSentAt());
            } else {
                Logger.w("PIOIAMReqM oF " + response.getResponseBody());
                dispatchResult(false, null, response.getResponseBody(), response.getRequestSentAt());
            }
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {}

    public void fetch() {
        if (inProgress){
            Logger.w("PIOIAMMReqM fIAMM Request already in progress... ignoring the new request");
            return;
        }
        String reqUrl = getRequestUrl();
        // An empty or null URL fails at once with a fixed reason, and the in-progress mark stays
        // unset, so a later fetch can still try.
        if (!TextUtils.isEmpty(reqUrl)) {
            inProgress = true;
            Map<String, String> param = new HashMap<>();
            // These keys carry the URL, the Accept header and the method for sendRequest to read.
            param.put("httpRequestUrl", reqUrl);
            param.put("httpRequestHeaderAccept", "application/json");
            param.put("httpRequestType", "GET");
            sendRequest(param);
        } else
            dispatchResult(false, null, "IAM Fetch not supported", null);
    }

    /**
     * Method used to get IAM request url
     *
     * @return IAM Url
     */
    protected String getRequestUrl() {
        String requestUrl = ConfigManager.INSTANCE.buildInAppUrl(this.context, RequestType.TYPE_INAPP_MSG);
        Logger.i("IAM Pull requestUrl ::" + requestUrl);
        return requestUrl;
    }

    public void setListener(ConfigResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener is set. The listener gets a new response holding only the body,
     * or the failure reason, and the send time, not the status code.
     */
    private void dispatchResult(boolean isSuccess, String iamPayload, String eReason, String requestSentAt) {
        if (listener != null) {
            ApiResponse response = new ApiResponse();
            // On failure the reason string takes the body's place, so the listener reads both from
            // the same field.
            response.setResponseBody(isSuccess ? iamPayload : eReason);
            response.setRequestSentAt(requestSentAt);
            if (isSuccess)
                listener.onSuccess(response);
            else
                listener.onFailure(response);
        }
    }
}
