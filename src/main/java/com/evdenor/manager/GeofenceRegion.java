package com.evdenor.manager;

/**
 * Holds the geofence information of a region.
 */
public class GeofenceRegion extends Region {

    /**
     * Coordinates default to 0.0 when never set.
     */
    private double longitude;
    private double latitude;
    /**
     * fenceId and fenceName must be non-empty and under 256 characters to pass validation. fenceId
     * is also the key that matches a server reply to its callback, so ids should be unique per
     * pending request.
     */
    private String fenceId;
    private String fenceName;

    /**
     * Returns longitude of GEO Fence.
     *
     * @return longitude value
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns latitude of GEO Fence.
     *
     * @return latitude value
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns the fenceId of GEO Fence.
     *
     * @return the fenceId of GEO Fence
     */
    public String getFenceId() {
        return fenceId;
    }

    /**
     * Returns the fenceName of GEO Fence.
     *
     * @return the fenceName of GEO Fence
     */
    public String getFenceName() {
        return fenceName;
    }

    /**
     * Use this method to set the longitude of GEO Fence.
     *
     * @param longitude Longitude of GEO Fence
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Use this method to set the latitude of GEO Fence.
     *
     * @param latitude Latitude of GEO Fence
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Use this method to set the fenceId of GEO Fence.
     *
     * @param fenceId A Unique FenceId of GEO Fence
     */
    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    /**
     * Use this method to set the fenceName of GEO Fence.
     *
     * @param fenceName User friendly Name of GEO Fence
     */
    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }
}
