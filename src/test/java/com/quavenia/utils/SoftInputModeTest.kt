/*
 * Tests the SoftInputMode native module: setToPan and setToResize must set the adjust bits of the
 * current activity's window and resolve the promise with done, and must still resolve done when no
 * activity is current.
 */
package com.quavenia.utils

import android.app.Activity
import android.view.WindowManager.LayoutParams
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SoftInputModeTest {
    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    private val module = SoftInputModePackage().createNativeModules(context).single() as SoftInputMode

    /** Calls setToPan or setToResize, runs the posted UI work, and returns what the promise got. */
    private fun call(pan: Boolean): Any? {
        var result: Any? = null
        // The resolve callback stores its first argument; a reject stores rejected, so a failure
        // shows as a different value.
        val promise = PromiseImpl(Callback { args -> result = args[0] }, Callback { args -> result = "rejected" })
        if (pan) module.setToPan(promise) else module.setToResize(promise)
        // Runs work posted to the main looper so the promise is settled before result is read.
        ShadowLooper.idleMainLooper()
        return result
    }

    @Test
    fun setsTheCurrentActivitysSoftInputModeAndResolvesDone() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        context.onHostResume(activity)
        // Masks out everything but the adjust bits, so state bits in softInputMode don't affect
        // the comparison.
        val adjust = { activity.window.attributes.softInputMode and LayoutParams.SOFT_INPUT_MASK_ADJUST }

        assertEquals("done", call(pan = true))
        assertEquals(LayoutParams.SOFT_INPUT_ADJUST_PAN, adjust())
        assertEquals("done", call(pan = false))
        assertEquals(LayoutParams.SOFT_INPUT_ADJUST_RESIZE, adjust())
    }

    @Test
    fun resolvesDoneWithNoActivity() {
        assertEquals("done", call(pan = true))
        assertEquals("done", call(pan = false))
    }
}
