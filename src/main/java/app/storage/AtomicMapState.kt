package app.storage

import java.util.concurrent.atomic.AtomicReference

/**
 * An immutable map in an atomic reference. Each change copies the map and swaps it in, retrying
 * when another thread changed it in between.
 */
class AtomicMapState<K, V> {
    private val map = AtomicReference<Map<K, V>>(emptyMap())
    private val keyLocks = HashMap<K, Any>()

    val value: Map<K, V> get() = map.get()

    fun snapshot(): Map<K, V> = map.get()

    fun getEntry(key: K): V? = map.get()[key]

    // transform may run than once when the swap is retried, so it must be pure.
    fun update(transform: (Map<K, V>) -> Map<K, V>) {
        while (true) {
            val current = map.get()
            if (map.compareAndSet(current, transform(current))) return
        }
    }

    fun putEntry(key: K, value: V) = update { it + (key to value) }

    fun put(key: K, value: V) = putEntry(key, value)

    fun update(key: K, value: V) = putEntry(key, value)

    fun removeKey(key: K) = update { it - key }

    fun invalidate(key: K) = removeKey(key)

    // One lock object per key, for computations that must not run twice at once.
    internal fun lockFor(key: K): Any = synchronized(keyLocks) { keyLocks.getOrPut(key) { Any() } }
}
