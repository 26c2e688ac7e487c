/*
 * Registers a single new AlraTiaModule with React Native on each call, and no view managers.
 */
package com.alratia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import java.util.Arrays

class AlraTiaPackage: ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        // Arrays.asList returns a fixed-size list, so adding or removing modules throws
        // UnsupportedOperationException despite the MutableList type.
        return Arrays.asList<NativeModule>(
                AlraTiaModule(reactContext)
        )
    }
}
