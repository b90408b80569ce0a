package androidx.room

import android.content.Context

/**
 * Connection manager state: a and b each turn the file lock off; c holds the configuration.
 */
class m0_2(@JvmField val a: Boolean, @JvmField val b: Boolean, @JvmField val c: Configuration) {
    @JvmField
    var g: Any? = null

    /** The database configuration; a is the context that resolves database paths. */
    class Configuration(@JvmField val a: Context)
}
