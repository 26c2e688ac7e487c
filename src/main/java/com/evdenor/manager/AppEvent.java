package com.evdenor.manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event of the app: an app open raised by AppInfo, or a region event posted by RegionManager.
 */
class AppEvent {
    private String timestamp;
    private String deviceId;
    private String payload;
    private String eventType;
    private String appName;

    void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    void setPayload(String payload) {
        this.payload = payload;
    }

    String getEventType() {
        return eventType;
    }

    void setEventType(String eventType) {
        this.eventType = eventType;
    }

    void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Unset fields are left out. Returns null if building fails.
     */
    String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("timestamp", timestamp);
            jsonObject.putOpt("deviceId", deviceId);
            jsonObject.putOpt("payload", payload);
            jsonObject.putOpt("eventType", eventType);
            jsonObject.putOpt("appName", appName);
            return jsonObject.toString();
        } catch (JSONException e) {
            Logger.debug("PIOAE tJ " + e.getMessage());
        }
        return null;
    }

    @Override
    public String toString() {
        return eventType + " " + timestamp;
    }
}
