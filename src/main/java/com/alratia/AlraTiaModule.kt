package com.alratia

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

/**
 * The native module that AlraTiaPackage hands to React Native under the name "AlraTia".
 */
class AlraTiaModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "AlraTia"
    }
}
