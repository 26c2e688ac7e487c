/*
 * Exposes two React Native methods that switch the current activity window between pan and resize
 * keyboard handling. Each resolves the JS promise with "done" after the change runs on the UI
 * thread.
 */
package com.quavenia.utils

import android.view.WindowManager
import com.bugsnag.android.Bugsnag
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil

class SoftInputMode(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    private val moduleContext: ReactApplicationContext = reactContext

    override fun getName(): String {
        return "SoftInputMode"
    }

    @ReactMethod
    fun setToPan(promise: Promise) {
        try {
            // Window changes must run on the UI thread. The promise resolves inside the runnable,
            // so JS waits for it, and it still resolves when there is no current activity.
            UiThreadUtil.runOnUiThread(Runnable {
                moduleContext.currentActivity
                    ?.window
                    ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                promise.resolve("done")
            })
        } catch (e: Exception) {
            // Errors are reported to Bugsnag before rejecting, and each method rejects with its
            // own code: setToPan uses -7 and setToResize uses -6.
            Bugsnag.notify(e)
            promise.reject("-7", "setToPan failed to update Activity", e)
        }
    }

    @ReactMethod
    fun setToResize(promise: Promise) {
        try {
            UiThreadUtil.runOnUiThread(Runnable {
                moduleContext.currentActivity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                promise.resolve("done")
            })
        } catch (e: Exception) {
            Bugsnag.notify(e)
            promise.reject("-6", "setToResize failed to update Activity", e)
        }
    }
}
