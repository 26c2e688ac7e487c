package com.evdenor.manager;

/**
 * Holds the beacon information of a region.
 */
public class BeaconRegion extends Region {

    /**
     * beaconId and beaconName must be non-empty and under 256 characters to pass validation.
     * beaconId is also the key that matches a server reply to its callback.
     */
    private String beaconId;
    private String beaconName;
    private String beaconTag;
    private String ibeaconUuid;
    /**
     * Major and minor default to 0 when never set.
     */
    private int ibeaconMajor;
    private int ibeaconMinor;
    private String eddyId1;
    private String eddyId2;
    /**
     * Sent with entry events only.
     */
    private String proximity;

    /**
     * Returns the id of the beacon.
     *
     * @return the id of the beacon
     */
    public String getBeaconId() {
        return beaconId;
    }

    /**
     * Returns the name of the beacon.
     *
     * @return the name of the beacon
     */
    public String getBeaconName() {
        return beaconName;
    }

    /**
     * Returns the tag of the beacon.
     *
     * @return the tag of the beacon
     */
    public String getBeaconTag() {
        return beaconTag;
    }

    /**
     * Returns the iBeacon UUID of the beacon.
     *
     * @return the iBeacon UUID
     */
    public String getIbeaconUuid() {
        return ibeaconUuid;
    }

    /**
     * Returns the iBeacon major value of the beacon.
     *
     * @return the iBeacon major value
     */
    public int getIbeaconMajor() {
        return ibeaconMajor;
    }

    /**
     * Returns the iBeacon minor value of the beacon.
     *
     * @return the iBeacon minor value
     */
    public int getIbeaconMinor() {
        return ibeaconMinor;
    }

    /**
     * Returns the Eddystone id 1 (namespace) of the beacon.
     *
     * @return the Eddystone id 1
     */
    public String getEddyId1() {
        return eddyId1;
    }

    /**
     * Returns the Eddystone id 2 (instance) of the beacon.
     *
     * @return the Eddystone id 2
     */
    public String getEddyId2() {
        return eddyId2;
    }

    /**
     * Returns the proximity of the beacon.
     *
     * @return the proximity of the beacon
     */
    public String getProximity() {
        return proximity;
    }

    /**
     * Use this method to set the id of the beacon.
     *
     * @param beaconId A Unique id of the beacon
     */
    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    /**
     * Use this method to set the name of the beacon.
     *
     * @param beaconName User friendly name of the beacon
     */
    public void setBeaconName(String beaconName) {
        this.beaconName = beaconName;
    }

    /**
     * Use this method to set the tag of the beacon.
     *
     * @param beaconTag Tag of the beacon
     */
    public void setBeaconTag(String beaconTag) {
        this.beaconTag = beaconTag;
    }

    /**
     * Use this method to set the iBeacon UUID of the beacon.
     *
     * @param ibeaconUuid iBeacon UUID
     */
    public void setIbeaconUuid(String ibeaconUuid) {
        this.ibeaconUuid = ibeaconUuid;
    }

    /**
     * Use this method to set the iBeacon major value of the beacon.
     *
     * @param ibeaconMajor iBeacon major value
     */
    public void setIbeaconMajor(int ibeaconMajor) {
        this.ibeaconMajor = ibeaconMajor;
    }

    /**
     * Use this method to set the iBeacon minor value of the beacon.
     *
     * @param ibeaconMinor iBeacon minor value
     */
    public void setIbeaconMinor(int ibeaconMinor) {
        this.ibeaconMinor = ibeaconMinor;
    }

    /**
     * Use this method to set the Eddystone id 1 (namespace) of the beacon.
     *
     * @param eddyId1 Eddystone id 1
     */
    public void setEddyId1(String eddyId1) {
        this.eddyId1 = eddyId1;
    }

    /**
     * Use this method to set the Eddystone id 2 (instance) of the beacon.
     *
     * @param eddyId2 Eddystone id 2
     */
    public void setEddyId2(String eddyId2) {
        this.eddyId2 = eddyId2;
    }

    /**
     * Use this method to set the proximity of the beacon.
     *
     * @param proximity Proximity of the beacon
     */
    public void setProximity(String proximity) {
        this.proximity = proximity;
    }
}
