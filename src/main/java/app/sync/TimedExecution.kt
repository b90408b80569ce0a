package app.sync

import app.cache.getOrFetch
import app.storage.AtomicMapState
import tech.solnovia.sdk.JurisdictionRepository

class TimedExecution<K>(private val cache: AtomicMapState<K, Any?>, private val range: K, private val block: () -> Any?) {

    suspend fun execute(): Any? {
        // Delegates to getOrFetch with range and the area request timeout. block runs only if
        // getOrFetch calls it.
        return cache.getOrFetch(range, JurisdictionRepository.areaRequestTimeout, SystemClock2.instance, { block() })
    }

}
