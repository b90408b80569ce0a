package app.sync

import app.cache.getOrFetch
import app.storage.AtomicMapState
import tech.solnovia.sdk.JurisdictionRepository

class TimedExecution<K>(private val cache: AtomicMapState<K, Any?>, private val key: K, private val block: () -> Any?) {

    suspend fun execute(): Any? {
        // Delegates to getOrFetch with key and the area request timeout. block runs only if
        // getOrFetch calls it.
        return cache.getOrFetch(key, JurisdictionRepository.areaRequestTimeout, WallClock.instance, { block() })
    }

}
