package com.evdenor.manager;

/**
 * Region event types. The string form is the event type sent to the server, e.g.
 * "$GEOFENCE_ENTRY".
 */
public enum RegionEventType {
    GEOFENCE_ENTRY,
    GEOFENCE_EXIT,
    BEACON_ENTRY,
    BEACON_EXIT;

    @Override
    public String toString() {
        return "$" + name();
    }
}
