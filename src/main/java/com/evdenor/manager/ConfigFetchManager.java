package com.evdenor.manager;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Network request type: Get
 * Request type : Config
 * Fetches the remote config of the configured account. A 200 goes to the listener's onSuccess
 * with the config JSON as body; anything else, including no answer, goes to onFailure with the
 * request's URL.
 */
class ConfigFetchManager extends BaseRequest {

    private static ConfigFetchManager instance;
    private ConfigResponseListener listener;
    private String requestUrl;

    private ConfigFetchManager() {

    }

    static synchronized ConfigFetchManager getInstance() {
        if (instance == null) {
            instance = new ConfigFetchManager();
        }
        return instance;
    }

    void setListener(ConfigResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches from the API host of the stored config, never the global routing URL. The token
     * and key name the config the caller asked for; they are only logged.
     */
    void fetchConfig(String accountToken, String apiKey) {
        requestUrl = ConfigManager.INSTANCE.getUrl(RequestType.TYPE_CONFIG);
        Logger.debug("PIOCFM fC " + accountToken + " " + apiKey + " url: " + requestUrl);

        Map<String, String> params = new HashMap<>();
        params.put("httpRequestUrl", requestUrl);
        params.put("httpRequestType", "GET");
        params.put("httpRequestHeaderAccept", "application/json");
        sendRequest(params);
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (listener == null) {
            Logger.debug("PIOCFM oR no listener");
            return;
        }
        if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            Logger.debug("PIOCFM oS " + response.getResponseBody());
            listener.onSuccess(response);
        } else {
            // No answer gives a response holding only the URL, so onFailure never gets null.
            if (response == null) {
                response = new ApiResponse();
                response.setUrl(requestUrl);
            }
            Logger.debug("PIOCFM oF " + response.getStatusCode() + " " + response.getResponseBody());
            listener.onFailure(response);
        }
    }
}
