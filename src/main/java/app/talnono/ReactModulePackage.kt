/*
 * Supplies no f_2 items from a, and one new ReactModule built from the given context from c.
 */
package app.talnono

import android.content.Context
import g.c.a.b_2
import g.c.a.c_2
import g.c.a.j.f_2

class ReactModulePackage : b_2() {

    override fun a(context: Context): List<f_2> {
        return emptyList()
    }

    override fun c(reactContext: Context): List<c_2> {
        return listOf(ReactModule(reactContext))
    }

}
