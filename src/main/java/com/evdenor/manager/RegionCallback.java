package com.evdenor.manager;

/**
 * Receives the outcome of a region event. regionId is null when the region failed validation,
 * and error is null on success.
 */
public interface RegionCallback {
    void onRegionResponse(String regionId, RegionEventType regionEventType, RegionError regionError);
}
