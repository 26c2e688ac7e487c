// Stand-in for the obfuscated Expo-style module host (not served by any registry): called members only.
package g.c.a

import android.content.Context

/** An exported module, made from a Context. */
abstract class c_2(context: Context)
