package com.evdenor.manager;

/**
 * Receives the outcome of an unregistration.
 */
interface RegistrationCallback {
    void onSuccess();

    void onFailure(String error);
}
