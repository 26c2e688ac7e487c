/*
 * Checks that each of the three React Native packages creates exactly one native module, whose
 * name equals its map key, and no view managers.
 */
package com.quavenia.utils

import com.alratia.AlraTiaPackage
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReactPackagesTest {
    @Test
    fun eachPackageHandsOneNativeModuleAndNoViewManagers() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val packages = mapOf<String, ReactPackage>("AlraTia" to AlraTiaPackage(), "SplashScreen" to SplashScreenPackage(),
                "SoftInputMode" to SoftInputModePackage())
        for ((name, reactPackage) in packages) {
            // Comparing with a one-element list fails on zero modules, two modules or a misnamed
            // one.
            assertEquals(listOf(name), reactPackage.createNativeModules(context).map { it.name })
            assertTrue(reactPackage.createViewManagers(context).isEmpty())
        }
    }
}
