/*
 * Keeps a short history of timestamped item batches, each with an optional string list. It answers
 * what was recorded since a given time, and whether a duration has passed since the latest
 * non-empty batch. record appends and prunes by a five-minute window, while reset replaces
 * everything with one entry.
 */
package app.sync

import app.storage.ScanCache
import devicedata.LogHolder
import dto.Timestamped
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class ItemHistory : LocalSyncRepo<Timestamped> {
    private val entries = ScanCache(emptyList<TimestampedData>())
    private val latestTimestamp = ScanCache(0L)

    /**
     * Unions the string lists of entries at or after since; null lists add nothing and duplicates
     * collapse.
     */
    override fun collectSince(since: Long): Set<String> {
        return entries.value.get()
            .filter { it.timestamp >= since }
            .flatMap { it.errors ?: emptyList() }
            .toSet()
    }

    fun record(timestamp: Long, list: List<String>?, items: Set<Timestamped>) {
        val entry = TimestampedData(timestamp, list, items)
        // Older entries survive only if they hold items and are under five minutes older than the
        // new one. For example, an entry at 1000 ms is dropped when one at 301000 ms arrives. The
        // new entry is appended even when empty.
        val updated = entries.value.get()
            .filter { timestamp < it.timestamp + WINDOW_MILLIS && it.data.isNotEmpty() } + entry
        entries.value.set(updated)
        latestTimestamp.value.set(
            updated.lastOrNull { it.data.isNotEmpty() }?.timestamp ?: 0L
        )
    }

    override fun hasElapsed(now: Long, duration: Duration): Boolean {
        return (now - latestTimestamp.value.get()).toDuration(DurationUnit.MILLISECONDS) >= duration
    }

    fun itemsSince(since: Long) = collectSinceOrNull(since)

    override fun collectSinceOrNull(since: Long): Set<Timestamped>? {
        val result = mutableSetOf<Timestamped>()
        var found = false
        entries.value.get().forEach {
            if (it.timestamp >= since) {
                found = true
                result.addAll(it.data)
            }
        }
        // Null means no entry matched; an empty set means entries matched but held no items.
        return if (found) result.toSet() else null
    }

    override fun reset(timestamp: Long, list: List<String>?, items: Set<Timestamped>) {
        entries.value.set(
            listOf(TimestampedData(timestamp, list, items))
        )
        latestTimestamp.value.set(
            items.maxOfOrNull(Timestamped::timestamp) ?: 0L
        )
    }

    companion object {
        private val WINDOW_MILLIS = 5.toDuration(DurationUnit.MINUTES).inWholeMilliseconds
        private val loggerHolder = LogHolder()
    }
}
