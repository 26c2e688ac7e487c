// Stand-in for the obfuscated Expo-style module host (not served by any registry): called members only.
package g.c.b.d

/** An interface a service advertises. */
interface a_2
