/*
 * Sends registration or unregistration POST requests through a lazily created single instance and
 * reports the outcome to a listener. sendRegistration picks the URL from the "registration_type"
 * entry, adds method and content-type entries, and keeps a copy of the parameters before sending.
 * onResponse clears that copy and calls onSuccess for 200 or 202, onFailure otherwise. While the
 * copy is non-empty, each change to a connected state resends it, so a request left unanswered by
 * a network loss is retried. Only the latest request is kept.
 */
package com.evdenor.manager;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Network request type: Post
 * Request type : Registration or Unregistration
 * Class to perform registration request
 */
public final class RegistrationRequest extends BaseRequest {

    /**
     * Created on the first getInstance call; the check-then-create is not synchronized.
     */
    private static RegistrationRequest registrationRequest;
    private ConfigResponseListener listener;
    /**
     * Copy of the last sent parameters, empty when no request awaits a response.
     */
    private Map<String, String> pendingParam = new HashMap<>();

    private RegistrationRequest() {

    }

    /**
     * method to create singleton object
     */
    public static RegistrationRequest getInstance() {
        if (registrationRequest == null) {
            registrationRequest = new RegistrationRequest();
        }
        return registrationRequest;
    }


    private String getRequestUrl(Map<String, String> params) {
        // Any value other than "registration" (case ignored), such as "unregistration", selects
        // the unregister URL; a missing key makes get return null and this call throw
        // NullPointerException.
        if (params.get("registration_type").equalsIgnoreCase("registration")) {
            return ConfigManager.INSTANCE.getUrl(RequestType.TYPE_REGISTER);
        } else {
            return ConfigManager.INSTANCE.getUrl(RequestType.TYPE_UNREGISTER);
        }
    }

    private void notifyListener(boolean isSuccess, ApiResponse response){
        if (listener != null) {
            if (isSuccess){
                listener.onSuccess(response);
            }else {
                listener.onFailure(response);
            }

        }
    }

    // Resends the last request if it has not been answered yet
    @Override
    public void onConnectivityChanged(boolean connected ){
        // The stored request is resent on every change to connected, until a response clears it.
        if (connected && pendingParam != null && !pendingParam.isEmpty()){
            sendRequest(pendingParam);
        }
    }

    @Override
    public void init(Context applicationContext) {
        super.init(applicationContext);
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (null != response) {
            // Cleared for every status, so a failed request is not resent on reconnect.
            pendingParam.clear();
            if (response.getStatusCode() == HttpURLConnection.HTTP_ACCEPTED || response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                Logger.v("PIORegReqM oS " + response.getResponseBody());
                notifyListener(true,response);
            } else {
                Logger.d("PIORegReqM oF " + response.getResponseBody());
                notifyListener(false,response);
            }
        }
    }

    public void setListener(ConfigResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Method to send registration request with the given parameters.
     */
    void sendRegistration(Map<String, String> param) {
        if (param == null) {
            Logger.e("PIORegReqM sR request params unavailable");
            return;
        }
        // Adds these entries to the caller's own map.
        param.put("httpRequestUrl", getRequestUrl(param));
        param.put("httpRequestType", "POST");
        param.put("httpRequestContentType", "application/x-www-form-urlencoded");
        if (pendingParam != null) {
            pendingParam.clear();
        }
        // Replaces any earlier unanswered request; being a copy, it is unaffected by later changes
        // the caller makes to param.
        pendingParam = new HashMap<>(param);
        sendRequest(param);
    }

}
