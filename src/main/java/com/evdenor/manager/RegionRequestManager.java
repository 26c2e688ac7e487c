package com.evdenor.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts region events and passes each reply to every registered listener.
 */
class RegionRequestManager extends BaseRequest {

    private List<RegionResponseListener> listeners;
    AtomicInteger retryCount;
    Handler handler;

    @Override
    public void init(Context context) {
        super.init(context);
        if (listeners == null) {
            // Copy-on-write lets onResponse iterate while listeners are added.
            listeners = new CopyOnWriteArrayList<RegionResponseListener>();
        }
        retryCount = new AtomicInteger();
        // The handler is bound to the main looper, so retried sends run on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    protected String getUrl() {
        return ConfigManager.INSTANCE.getUrl(RequestType.TYPE_GEOFENCE_BEACON);
    }

    void addListener(RegionResponseListener listener) {
        if (listeners == null) {
            Logger.d("PIOCRReqM rCL call init first");
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Retries run only while retryCount is at most 3 before the increment, allowing up to four in a
     * row, with delays from getRetryDelay for counts 1 to 4; a success resets the count. The thread
     * only posts the delayed send to the handler.
     */
    private void scheduleRetry(String payloadInfo, String regionId, RegionEventType event) {
        if (retryCount.get() <= 3) {
            Thread myThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long sleepTime = DateUtils.getRetryDelay(retryCount.incrementAndGet());

                    Logger.v("PIORRM rF waiting " + sleepTime + "...");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendRequest(payloadInfo, regionId, event);
                        }
                    }, sleepTime);
                }
            });
            myThread.start();
        }
    }

    @Override
    public void onResponse(ApiResponse apiResponse) {
        if (apiResponse != null && listeners != null) {
            boolean retry = apiResponse.getStatusCode() == 429 && retryCount.get() <= 3;
            for (RegionResponseListener l : listeners) {
                String regionId = null;
                RegionEventType event = null;
                String payload = null;

                // extraData holds the regionId, event name and payload joined in sendRequest. A
                // leading $ is stripped before valueOf, which throws on an unknown name.
                if (!TextUtils.isEmpty(apiResponse.getExtraData())) {
                    String[] info = DateUtils.splitString(apiResponse.getExtraData());
                    if (info != null && info.length == 3) {
                        regionId = info[0];
                        payload = info[2];
                        String e = info[1];
                        if (e.startsWith("$")) {
                            e = e.substring(1);
                        }
                        event = RegionEventType.valueOf(e);
                    }
                }
                if (apiResponse.getStatusCode() == HttpURLConnection.HTTP_OK ||
                        apiResponse.getStatusCode() == HttpURLConnection.HTTP_ACCEPTED) {
                    Logger.d("PIORReqM oS " + apiResponse.getResponseBody());
                    retryCount.set(0);
                    l.onRegionResponse(apiResponse, regionId, event, null);
                } else {
                    Logger.d("PIORReqM oF " + apiResponse.getResponseBody());
                    // A 429 within the retry budget schedules one retry, whatever the number of
                    // listeners, and notifies no listener, so the pending callback stays
                    // registered for a later reply. Past the budget it is an error like any other.
                    if (retry) {
                        if (l == listeners.get(0)) {
                            scheduleRetry(payload, regionId, event);
                        }
                    } else {
                        RegionError.ERROR_INVALID_RESPONSE_STATUS.log("Error Response: " + apiResponse.getResponseBody());
                        l.onRegionResponse(apiResponse, regionId, event, RegionError.ERROR_INVALID_RESPONSE_STATUS);
                    }
                }
            }
        }
    }

    void sendRequest(String payloadInfo, String regionId, RegionEventType event) {
        String url = getUrl();
        Logger.v("PIORRM sR url ::" + url);
        Logger.v("PIORRM sR payloadInfo ::" + payloadInfo);
        // With an empty URL nothing is executed.
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> props = new HashMap<String, String>();
            props.put("httpRequestUrl", url);
            props.put("payload", payloadInfo);
            props.put("httpRequestHeaderAccept", "application/json");
            props.put("httpRequestContentType", "application/json;charset=utf-8");
            props.put("httpRequestType", "POST");
            // event must be non-null here; onResponse splits its name and the payload, which a
            // 429 retry resends, back out of this value.
            props.put("httpRequestExtraData", DateUtils.joinStrings(new String[]{regionId, event.toString(), payloadInfo}));

            sendRequest(props);
        }
    }
}
