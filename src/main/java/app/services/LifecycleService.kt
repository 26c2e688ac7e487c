/*
 * Implements both f_2 and a_2 in one class, and getExportedInterfaces reports only a_2.
 */
package app.services

import android.content.Context
import g.c.a.d_2
import g.c.a.j.f_2
import g.c.b.d.a_2

class LifecycleService(context: Context) : f_2, a_2 {
    override fun getExportedInterfaces(): List<Class<*>> {
        // f_2 is implemented but not listed here.
        return listOf(a_2::class.java)
    }

    // Registry lifecycle callbacks only forward to the interface defaults.
    override fun onCreate(registry: d_2) {
        super<f_2>.onCreate(registry)
    }

    override fun onDestroy() {
        super<f_2>.onDestroy()
    }

}
