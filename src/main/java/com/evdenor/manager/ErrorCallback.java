package com.evdenor.manager;

/**
 * Callback interface to receive an exception.
 */
public interface ErrorCallback {
    /**
     * Method used for getting the exception
     */
    void onException(Exception e);
}
