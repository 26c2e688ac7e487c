// Stand-in for the obfuscated Expo-style module host (not served by any registry): called members only.
package g.c.a.j

import g.c.a.d_2

/** A service: advertises its interfaces and takes the registry's lifecycle calls (no-ops by default). */
interface f_2 {
    fun getExportedInterfaces(): List<Class<*>>

    fun onCreate(registry: d_2) {}

    fun onDestroy() {}
}
