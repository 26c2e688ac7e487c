/*
 * Supplies one new LifecycleService, built from the given context, on each call.
 */
package app.services

import android.content.Context
import g.c.a.b_2
import g.c.a.j.f_2

class ServicePackage : b_2() {

    override fun a(context: Context): List<f_2> {
        return listOf(LifecycleService(context))
    }
}
