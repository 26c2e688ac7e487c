/*
 * Receives the outcome of a region request, with its id, event and error.
 */
package com.evdenor.manager;

interface RegionResponseListener {
    void onRegionResponse(ApiResponse apiResponse, String objectDetail, RegionEventType event, RegionError error);
}
