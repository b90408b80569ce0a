package app.sync

import app.cache.getOrFetch
import app.storage.AtomicMapState
import tech.solnovia.sdk.JurisdictionAreaClient

class TimedExecution(private val cache: AtomicMapState<Pair<Long, Long>, Any?>, private val range: Pair<Long, Long>, private val block: () -> Any?) {

    suspend fun execute(): Any? {
        // Delegates to getOrFetch with range and the area request timeout. block runs only if
        // getOrFetch calls it.
        return cache.getOrFetch(range, JurisdictionAreaClient.areaRequestTimeout, SystemClock2.instance, { block() })
    }

}
