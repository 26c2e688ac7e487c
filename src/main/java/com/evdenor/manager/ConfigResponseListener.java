/*
 * Receives the success or failure of a config fetch, each with its ApiResponse.
 */
package com.evdenor.manager;

interface ConfigResponseListener {
    void onSuccess(ApiResponse apiResponse);

    void onFailure(ApiResponse apiResponse);
}
