// Stand-in for the obfuscated Expo-style module host (not served by any registry): called members only.
package g.c.a

/** The module registry handed to a service's onCreate. */
open class d_2
