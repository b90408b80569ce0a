package androidx.room

import android.content.Context

/**
 * Connection manager state: a and b each turn the file lock off.
 */
class RoomConnectionManager(@JvmField val a: Boolean, @JvmField val b: Boolean, @JvmField val configuration: Configuration) {
    @JvmField
    var supportDatabase: Any? = null

    /** The database configuration; context is the one that resolves database paths. */
    class Configuration(@JvmField val context: Context)
}
