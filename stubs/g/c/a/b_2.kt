// Stand-in for the obfuscated Expo-style module host (not served by any registry): called members only.
package g.c.a

import android.content.Context
import g.c.a.j.f_2

/** A package the host asks for its services (a) and its exported modules (c); both none by default. */
abstract class b_2 {
    open fun a(context: Context): List<f_2> {
        return emptyList()
    }

    open fun c(reactContext: Context): List<c_2> {
        return emptyList()
    }
}
