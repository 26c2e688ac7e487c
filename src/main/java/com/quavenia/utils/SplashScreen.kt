package com.quavenia.utils

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

/**
 * The native module that SplashScreenPackage hands to React Native under the name "SplashScreen".
 */
class SplashScreen(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "SplashScreen"
    }
}
