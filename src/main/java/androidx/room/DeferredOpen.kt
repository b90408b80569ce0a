package androidx.room

import app.core.bridge.TaggedAdapter
import driver.Driver

/**
 * Deferred open: kind 0 opens path through the driver the adapter wraps.
 */
class DeferredOpen(@JvmField val manager: RoomConnectionManager, @JvmField val kind: Int, @JvmField val adapter: TaggedAdapter, @JvmField val path: String) :
    Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> (adapter.first as Driver).open(path)
        else -> throw IllegalStateException("Unknown kind $kind")
    }
}
