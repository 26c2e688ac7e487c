package com.evdenor.manager;

/**
 * Errors reported to a RegionCallback.
 */
public enum RegionError {
    ERROR_INVALID_DATA,
    ERROR_INVALID_RESPONSE_STATUS;

    /**
     * Logs the given message.
     */
    void log(String message) {
        Logger.error(message);
    }
}
