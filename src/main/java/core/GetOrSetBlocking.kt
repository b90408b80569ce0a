package core

import app.storage.AtomicMapState

/**
 * The stored value for [key], or the result of [compute], which is then stored. One computation
 * runs per key at a time; a failed one stores nothing.
 */
@Suppress("UNCHECKED_CAST")
fun <K, V> AtomicMapState<K, V>.getOrSetBlocking(key: K, compute: () -> V): V {
    // containsKey, as a stored value may be null.
    snapshot().let { if (it.containsKey(key)) return it[key] as V }
    synchronized(lockFor(key)) {
        snapshot().let { if (it.containsKey(key)) return it[key] as V }
        return compute().also { putEntry(key, it) }
    }
}
