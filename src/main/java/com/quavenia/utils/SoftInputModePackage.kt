/*
 * Hands React Native the SoftInputMode native module, built on the context the bridge passes in,
 * and supplies no native view managers, so createViewManagers returns an empty list.
 */
package com.quavenia.utils

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * Registers only the SoftInputMode native module; no native view managers are exposed.
 */
class SoftInputModePackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return ArrayList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        // Each call builds a new SoftInputMode, so the list holds a fresh module for every
        // context.
        return mutableListOf<NativeModule>(
                SoftInputMode(reactContext)
        )
    }
}
