/*
 * Validates beacon and geofence regions and reports their entry and exit to the server, one shared
 * instance per process. A start or stop call first checks the region. If the check fails, the
 * caller's callback is answered at once and nothing is sent. Otherwise the callback is parked in
 * pendingCallbacks under the beacon or fence id. The region's fields are then built into a
 * key/value payload, wrapped in an AppEvent and handed to RegionRequestManager. When that manager
 * reports a reply through onRegionResponse, the parked callback is removed and called once.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class RegionManager implements RegionResponseListener {

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static RegionManager instance;
    /**
     * Keyed by beacon id or fence id, and only for successfully validated requests. A second
     * request for the same id before the first reply replaces the earlier callback, so only the
     * latest one is called.
     */
    private HashMap<String, RegionCallback> pendingCallbacks;
    private RegionRequestManager requestManager;

    /**
     * init must run before addListener, because addListener returns early while the request
     * manager's listener list is still null.
     */
    private RegionManager(Context context) {
        if (pendingCallbacks == null) {
            pendingCallbacks = new HashMap<String, RegionCallback>();
        }
        requestManager = new RegionRequestManager();
        requestManager.init(context);
        requestManager.addListener(this);
    }

    /**
     * Wraps the region payload in an AppEvent stamped with time, device and app name, and sends
     * its JSON. objectDetail and the event go along so the reply can be matched back to the parked
     * callback.
     */
    private void sendPayload(String objectDetail, RegionEventType event, String payloadInfo) {
        AppEvent appEvent = new AppEvent();
        // This event timestamp includes milliseconds, while the RSYS_*_TIME values inside the
        // payload do not.
        appEvent.setTimestamp(DateUtils.formatDate("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
        appEvent.setDeviceId(DeviceInfo.INSTANCE.getDeviceId());
        appEvent.setPayload(payloadInfo);
        appEvent.setEventType(event.toString());
        appEvent.setAppName(AppInfo.INSTANCE.getAppName());

        String msg = appEvent.toJson();

        Logger.d("PIORM cSER payload: " + msg);

        requestManager.sendRequest(msg, objectDetail, event);
    }

    /**
     * The custom params are added after the fixed RSYS_BEN_ keys, so a custom key with the same
     * name overwrites the built-in value. A null params map adds nothing.
     */
    private String buildBeaconEntryPayload(BeaconRegion beaconRegion, Map<String, String> params) {
        Map map = new HashMap<>();
        map.put("RSYS_BEN_TIME", DateUtils.formatDate("yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        map.put("RSYS_BEN_SOURCE", beaconRegion.getSource());
        map.put("RSYS_BEN_ZONE_ID", beaconRegion.getZoneId());
        map.put("RSYS_BEN_ZONE_NAME", beaconRegion.getZoneName());
        map.put("RSYS_BEN_BEACON_ID", beaconRegion.getBeaconId());
        map.put("RSYS_BEN_BEACON_NAME", beaconRegion.getBeaconName());
        map.put("RSYS_BEN_BEACON_TAG", beaconRegion.getBeaconTag());
        map.put("RSYS_BEN_IBEACON_UUID", beaconRegion.getIbeaconUuid());
        map.put("RSYS_BEN_IBEACON_MAJOR", beaconRegion.getIbeaconMajor());
        map.put("RSYS_BEN_IBEACON_MINOR", beaconRegion.getIbeaconMinor());
        map.put("RSYS_BEN_EDDY_ID1", beaconRegion.getEddyId1());
        map.put("RSYS_BEN_EDDY_ID2", beaconRegion.getEddyId2());
        map.put("RSYS_BEN_PROXIMITY", beaconRegion.getProximity());

        if (params != null) {
            map.putAll(params);
        }
        return DateUtils.serialize(map, false);
    }

    /**
     * Same shape as the entry payload but with RSYS_BEX_ keys, and it sends dwell time in place of
     * proximity.
     */
    private String buildBeaconExitPayload(BeaconRegion beaconRegion, Map<String, String> params) {
        Map map = new HashMap<>();
        map.put("RSYS_BEX_TIME", DateUtils.formatDate("yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        map.put("RSYS_BEX_SOURCE", beaconRegion.getSource());
        map.put("RSYS_BEX_ZONE_ID", beaconRegion.getZoneId());
        map.put("RSYS_BEX_ZONE_NAME", beaconRegion.getZoneName());
        map.put("RSYS_BEX_BEACON_ID", beaconRegion.getBeaconId());
        map.put("RSYS_BEX_BEACON_NAME", beaconRegion.getBeaconName());
        map.put("RSYS_BEX_BEACON_TAG", beaconRegion.getBeaconTag());
        map.put("RSYS_BEX_IBEACON_UUID", beaconRegion.getIbeaconUuid());
        map.put("RSYS_BEX_IBEACON_MAJOR", beaconRegion.getIbeaconMajor());
        map.put("RSYS_BEX_IBEACON_MINOR", beaconRegion.getIbeaconMinor());
        map.put("RSYS_BEX_EDDY_ID1", beaconRegion.getEddyId1());
        map.put("RSYS_BEX_EDDY_ID2", beaconRegion.getEddyId2());
        map.put("RSYS_BEX_DWELL_TIME", beaconRegion.getDwellTime());

        if (params != null) {
            map.putAll(params);
        }
        return DateUtils.serialize(map, false);
    }

    /**
     * Latitude and longitude go in as boxed doubles, not strings. Like the other builders, custom
     * params are added last and win on a key clash.
     */
    private String buildGeofenceEntryPayload(GeofenceRegion geofenceRegion, Map<String, String> params) {
        Map map = new HashMap<>();
        map.put("RSYS_GEN_TIME", DateUtils.formatDate("yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        map.put("RSYS_GEN_SOURCE", geofenceRegion.getSource());
        map.put("RSYS_GEN_ZONE_ID", geofenceRegion.getZoneId());
        map.put("RSYS_GEN_ZONE_NAME", geofenceRegion.getZoneName());
        map.put("RSYS_GEN_FENCE_ID", geofenceRegion.getFenceId());
        map.put("RSYS_GEN_FENCE_NAME", geofenceRegion.getFenceName());
        map.put("RSYS_GEN_LATITUDE", geofenceRegion.getLatitude());
        map.put("RSYS_GEN_LONGITUDE", geofenceRegion.getLongitude());

        if (params != null) {
            map.putAll(params);
        }
        return DateUtils.serialize(map, false);
    }

    /**
     * Unlike the entry payload, this carries dwell time and no coordinates.
     */
    private String buildGeofenceExitPayload(GeofenceRegion geofenceRegion, Map<String, String> params) {
        Map map = new HashMap<>();
        map.put("RSYS_GEX_TIME", DateUtils.formatDate("yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        map.put("RSYS_GEX_SOURCE", geofenceRegion.getSource());
        map.put("RSYS_GEX_ZONE_ID", geofenceRegion.getZoneId());
        map.put("RSYS_GEX_ZONE_NAME", geofenceRegion.getZoneName());
        map.put("RSYS_GEX_FENCE_ID", geofenceRegion.getFenceId());
        map.put("RSYS_GEX_FENCE_NAME", geofenceRegion.getFenceName());
        map.put("RSYS_GEX_DWELL_TIME", geofenceRegion.getDwellTime());

        if (params != null) {
            map.putAll(params);
        }
        return DateUtils.serialize(map, false);
    }

    /**
     * The context is used only on the first call, to build the request manager; later calls ignore
     * it.
     */
    public static RegionManager getInstance(Context context) {
        if (instance == null) {
            instance = new RegionManager(context);
        }
        return instance;
    }

    /**
     * Each checked string must be null or shorter than 256 characters, and for custom params only
     * the values are checked, not the keys. Coordinates, iBeacon major and minor, and dwell time
     * are not checked. A region of any other subtype passes.
     */
    private boolean isValidRegion(Region region) {
        if (region instanceof GeofenceRegion) {
            GeofenceRegion geofenceRegion = (GeofenceRegion) region;
            return isValidLength(geofenceRegion.getFenceName()) && isValidLength(geofenceRegion.getFenceId()) &&
                    isValidLength(geofenceRegion.getZoneName()) && isValidLength(geofenceRegion.getZoneId()) &&
                    isValidLength(geofenceRegion.getSource()) &&
                    (geofenceRegion.getCustomParams() != null ?
                            !geofenceRegion.getCustomParams().entrySet().stream().anyMatch(stringStringEntry -> !isValidLength(stringStringEntry.getValue())): true);
        } else if (region instanceof BeaconRegion) {
            BeaconRegion beaconRegion = (BeaconRegion) region;
            return isValidLength(beaconRegion.getBeaconName()) && isValidLength(beaconRegion.getBeaconId()) &&
                    isValidLength(beaconRegion.getZoneName()) && isValidLength(beaconRegion.getZoneId()) &&
                    isValidLength(beaconRegion.getSource()) && isValidLength(beaconRegion.getProximity()) &&
                    isValidLength(beaconRegion.getBeaconTag()) && isValidLength(beaconRegion.getEddyId1()) &&
                    isValidLength(beaconRegion.getEddyId2()) && isValidLength(beaconRegion.getIbeaconUuid())
                    && (beaconRegion.getCustomParams() != null ?
                        !beaconRegion.getCustomParams().entrySet().stream().anyMatch(stringStringEntry -> !isValidLength(stringStringEntry.getValue())): true);
        }
        return true;
    }

    /**
     * Null counts as valid. Example: a 255-character value passes, and a 256-character one fails.
     */
    private boolean isValidLength(String value) {
        return value == null || value.length() < 256;
    }

    /**
     * remove makes each parked callback fire at most once. A reply whose id is unknown or already
     * answered calls nothing.
     */
    private void invokeCallback(String objectDetail, RegionEventType event, RegionError error) {
        if (pendingCallbacks != null) {
            RegionCallback callback = pendingCallbacks.remove(objectDetail);
            if (callback != null) {
                callback.onRegionResponse(objectDetail, event, error);
            }
        }
    }

    /**
     * Returns null when the region is valid, otherwise the message for the first failed check,
     * tried in order: mandatory id and name, then custom param count, then string lengths. The
     * cast follows the event, so callers must pass a matching region subtype. Example: 5 custom
     * params pass and 6 fail.
     */
    private String validateRegion(Region region, RegionEventType event) {
        String error = null;
        if (region == null) {
            Logger.d("PIORM vD region is null");
            error = "Region object should not be empty";
        } else {
            switch (event) {
                case GEOFENCE_ENTRY:
                case GEOFENCE_EXIT: {
                    GeofenceRegion g = (GeofenceRegion) region;
                    if (TextUtils.isEmpty(g.getFenceId()) || TextUtils.isEmpty(g.getFenceName())) {
                        error = "Mandatory parameters are missing";
                    } else if (g.getCustomParams() != null && g.getCustomParams().size() > 5) {
                        error = "Custom Parameters should be less than 5";
                    } else if (!isValidRegion(region)) {
                        error = "Maximum String length allowed is 256";
                    }
                    break;
                }
                case BEACON_ENTRY:
                case BEACON_EXIT: {
                    BeaconRegion b = (BeaconRegion) region;
                    if (TextUtils.isEmpty(b.getBeaconId()) || TextUtils.isEmpty(b.getBeaconName())) {
                        error = "Mandatory parameters are missing";
                    } else if (b.getCustomParams() != null && b.getCustomParams().size() > 5) {
                        error = "Custom Parameters should be less than 5";
                    } else if (!isValidRegion(region)) {
                        error = "Maximum String length allowed is 256";
                    }
                    break;
                }
            }
        }
        return error;
    }

    /**
     * Invoked by the request manager for each reply, with a non-null apiResponse. objectDetail and
     * event are null when the reply's extra data could not be split, and then no callback is
     * found.
     */
    @Override
    public void onRegionResponse(ApiResponse apiResponse, String objectDetail, RegionEventType event, RegionError error) {
        Logger.d("PIORM oRRC " + apiResponse.getStatusCode() + " for regionId: " + objectDetail + " and regionEventType: " + event);
        invokeCallback(objectDetail, event, error);
    }

    /**
     * On invalid data, the callback is answered with a null id and is never parked. On valid data
     * it is parked under the beacon id before the send, so it is already registered when the reply
     * is routed back.
     */
    void startBeaconMonitoring(BeaconRegion beaconRegion, RegionCallback callback) {
        String error = validateRegion(beaconRegion, RegionEventType.BEACON_ENTRY);
        if (!TextUtils.isEmpty(error)) {
            Logger.d("PIORM oBRE Invalid data: " + error);
            RegionError.ERROR_INVALID_DATA.log("Error Response: " + error);
            if (callback != null) {
                callback.onRegionResponse(null, RegionEventType.BEACON_ENTRY, RegionError.ERROR_INVALID_DATA);
            }
            return;
        }
        String objectDetail = beaconRegion.getBeaconId();
        if (callback != null) {
            pendingCallbacks.put(objectDetail, callback);
        }
        String payloadInfo = buildBeaconEntryPayload(beaconRegion, beaconRegion.getCustomParams());
        sendPayload(objectDetail, RegionEventType.BEACON_ENTRY, payloadInfo);
    }

    /**
     * Same flow as startBeaconMonitoring, but it uses BEACON_EXIT and the exit payload. It parks
     * under the same beacon id, so a pending entry callback for that beacon is replaced.
     */
    void stopBeaconMonitoring(BeaconRegion beaconRegion, RegionCallback callback) {
        String error = validateRegion(beaconRegion, RegionEventType.BEACON_EXIT);
        if (!TextUtils.isEmpty(error)) {
            Logger.d("PIORM oBRE Invalid data: " + error);
            RegionError.ERROR_INVALID_DATA.log("Error Response: " + error);
            if (callback != null) {
                callback.onRegionResponse(null, RegionEventType.BEACON_EXIT, RegionError.ERROR_INVALID_DATA);
            }
            return;
        }
        String objectDetail = beaconRegion.getBeaconId();
        if (callback != null) {
            pendingCallbacks.put(objectDetail, callback);
        }
        String payloadInfo = buildBeaconExitPayload(beaconRegion, beaconRegion.getCustomParams());
        sendPayload(objectDetail, RegionEventType.BEACON_EXIT, payloadInfo);
    }

    /**
     * Geofence counterpart of startBeaconMonitoring, keyed by fence id instead of beacon id.
     */
    void startGeofenceMonitoring(GeofenceRegion geofenceRegion, RegionCallback callback) {
        String error = validateRegion(geofenceRegion, RegionEventType.GEOFENCE_ENTRY);
        if (!TextUtils.isEmpty(error)) {
            Logger.d("PIORM oGRE Invalid data: " + error);
            RegionError.ERROR_INVALID_DATA.log("Error Response: " + error);
            if (callback != null) {
                callback.onRegionResponse(null, RegionEventType.GEOFENCE_ENTRY, RegionError.ERROR_INVALID_DATA);
            }
            return;
        }
        String objectDetail = geofenceRegion.getFenceId();
        if (callback != null) {
            pendingCallbacks.put(objectDetail, callback);
        }
        String payloadInfo = buildGeofenceEntryPayload(geofenceRegion, geofenceRegion.getCustomParams());
        sendPayload(objectDetail, RegionEventType.GEOFENCE_ENTRY, payloadInfo);
    }

    /**
     * Same flow with GEOFENCE_EXIT and the exit payload, keyed by fence id, which it shares with
     * any pending entry request for that fence.
     */
    void stopGeofenceMonitoring(GeofenceRegion geofenceRegion, RegionCallback callback) {
        String error = validateRegion(geofenceRegion, RegionEventType.GEOFENCE_EXIT);
        if (!TextUtils.isEmpty(error)) {
            Logger.d("PIORM oGRE Invalid data: " + error);
            RegionError.ERROR_INVALID_DATA.log("Error Response: " + error);
            if (callback != null) {
                callback.onRegionResponse(null, RegionEventType.GEOFENCE_EXIT, RegionError.ERROR_INVALID_DATA);
            }
            return;
        }
        String objectDetail = geofenceRegion.getFenceId();
        if (callback != null) {
            pendingCallbacks.put(objectDetail, callback);
        }
        String payloadInfo = buildGeofenceExitPayload(geofenceRegion, geofenceRegion.getCustomParams());
        sendPayload(objectDetail, RegionEventType.GEOFENCE_EXIT, payloadInfo);
    }
}
