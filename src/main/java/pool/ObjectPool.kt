package pool

/**
 * A pool that keeps up to capacity objects for reuse.
 */
class ObjectPool(@JvmField val capacity: Int)
