package app.cache

import app.storage.AtomicMapState
import kotlin.time.Duration

// A cached value with the clock time it was fetched at.
private class Fetched(val value: Any?, val at: Long)

/**
 * The value stored under [key] while it is younger than [maxAge] by [clock]; else [fetch] runs and
 * its result is stored with the time.
 */
suspend fun <K> AtomicMapState<K, Any?>.getOrFetch(key: K, maxAge: Duration, clock: () -> Long, fetch: suspend () -> Any?): Any? {
    val now = clock()
    (getEntry(key) as? Fetched)?.takeIf { now - it.at < maxAge.inWholeMilliseconds }?.let { return it.value }
    return fetch().also { putEntry(key, Fetched(it, now)) }
}
