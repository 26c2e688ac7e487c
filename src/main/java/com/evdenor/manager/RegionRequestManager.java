package com.evdenor.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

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
    private String lastPayload;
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
        retryCount.set(0);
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
     * Retries run only while retryCount is at most 3 before the increment, allowing up to four,
     * with delays from getRetryDelay for counts 1 to 4. The thread only posts the delayed send to
     * the handler.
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
            for (RegionResponseListener l : listeners) {
                String regionId = null;
                RegionEventType event = null;

                // extraData holds the regionId and event name joined in sendRequest. A leading $
                // is stripped before valueOf, which throws on an unknown name.
                if (!TextUtils.isEmpty(apiResponse.getExtraData())) {
                    String[] info = DateUtils.splitString(apiResponse.getExtraData());
                    if (info != null && info.length == 2) {
                        regionId = info[0];
                        String e = info[1];
                        if (e.startsWith("$")) {
                            e = e.substring(1);
                        }
                        event = RegionEventType.valueOf(e);
                    }
                }
                if (apiResponse.getStatusCode() == 200 ||
                        apiResponse.getStatusCode() == 202) {
                    Logger.d("PIORReqM oS " + apiResponse.getResponseBody());
                    l.onRegionResponse(apiResponse, regionId, event, null);
                } else {
                    Logger.d("PIORReqM oF " + apiResponse.getResponseBody());
                    // A 429 schedules a retry and notifies no listener, so the pending callback
                    // stays registered for a later reply.
                    if (apiResponse.getStatusCode() == 429) {
                        scheduleRetry(this.lastPayload, regionId, event);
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
        // lastPayload holds the most recent payload; a 429 retry resends it.
        lastPayload = payloadInfo;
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
            // event must be non-null here; onResponse splits its name back out of this value.
            props.put("httpRequestExtraData", DateUtils.joinStrings(new String[]{regionId, event.toString()}));

            sendRequest(props);
        }
    }
}
