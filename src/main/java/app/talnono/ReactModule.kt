package app.talnono

import android.content.Context
import g.c.a.c_2

/**
 * The module that ReactModulePackage exports to the Expo-style host.
 */
class ReactModule(context: Context) : c_2(context)
