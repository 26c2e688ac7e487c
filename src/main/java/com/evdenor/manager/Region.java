package com.evdenor.manager;

import java.util.Map;

/**
 * Holds the information shared by geofence and beacon regions.
 */
public class Region {

    /**
     * String fields must be under 256 characters to pass validation; null passes.
     */
    private String source;
    private String zoneId;
    private String zoneName;
    /**
     * At most 5 entries, each value under 256 characters. They are merged last into the event
     * payload, so a key equal to a built-in key overwrites it.
     */
    private Map<String, String> customParams;
    /**
     * Sent with exit events only. Defaults to 0 when never set.
     */
    private int dwellTime;

    /**
     * Returns the source of the region.
     *
     * @return the source of the region
     */
    public String getSource() {
        return source;
    }

    /**
     * Returns the zone id of the region.
     *
     * @return the zone id of the region
     */
    public String getZoneId() {
        return zoneId;
    }

    /**
     * Returns the zone name of the region.
     *
     * @return the zone name of the region
     */
    public String getZoneName() {
        return zoneName;
    }

    /**
     * Returns the custom parameters of the region.
     *
     * @return the custom parameters of the region
     */
    public Map<String, String> getCustomParams() {
        return customParams;
    }

    /**
     * Returns the dwell time of the region.
     *
     * @return the dwell time of the region
     */
    public int getDwellTime() {
        return dwellTime;
    }

    /**
     * Use this method to set the source of the region.
     *
     * @param source Source of the region
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Use this method to set the zone id of the region.
     *
     * @param zoneId Zone id of the region
     */
    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Use this method to set the zone name of the region.
     *
     * @param zoneName Zone name of the region
     */
    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * Use this method to set the custom parameters of the region.
     *
     * @param customParams Up to 5 custom parameters
     */
    public void setCustomParams(Map<String, String> customParams) {
        this.customParams = customParams;
    }

    /**
     * Use this method to set the dwell time of the region.
     *
     * @param dwellTime Dwell time in the region
     */
    public void setDwellTime(int dwellTime) {
        this.dwellTime = dwellTime;
    }
}
