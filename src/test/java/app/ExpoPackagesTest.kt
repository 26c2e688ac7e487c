/*
 * Robolectric tests that build each package against the test Application, ask it for what it
 * supplies and check the types that come back. The service test also runs one create and destroy
 * round on the service it gets.
 */
package app

import app.services.LifecycleService
import app.services.ServicePackage
import app.talnono.ReactModule
import app.talnono.ReactModulePackage
import g.c.a.d_2
import g.c.b.d.a_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExpoPackagesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun reactModulePackageExportsOneReactModuleAndNoServices() {
        val reactModulePackage = ReactModulePackage()
        // single() fails unless exactly one element comes back, so the test expects one
        // ReactModule from c and an empty list from a.
        assertTrue(reactModulePackage.c(app).single() is ReactModule)
        assertTrue(reactModulePackage.a(app).isEmpty())
    }

    @Test
    fun servicePackageHandsANewLifecycleServiceThatAdvertisesA2() {
        val servicePackage = ServicePackage()
        val service = servicePackage.a(app).single()
        assertTrue(service is LifecycleService)
        // Two requests must give two distinct instances, so callers never share one service.
        assertNotSame(service, servicePackage.a(app).single())
        assertEquals(listOf(a_2::class.java), service.getExportedInterfaces())
        // This pair must simply run without throwing, because nothing after it is asserted.
        service.onCreate(d_2())
        service.onDestroy()
    }
}
