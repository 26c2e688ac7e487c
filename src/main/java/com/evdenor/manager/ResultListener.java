package com.evdenor.manager;

/**
 * Paired outcome callbacks; each outcome carries only a message string.
 */
public interface ResultListener {
    /**
     * Called on success.
     *
     * @param message A string representation of the success.
     */
    void onSuccess(String message);

    /**
     * Called on failure.
     *
     * @param message A string representation of the failure.
     */
    void onFailure(String message);
}
