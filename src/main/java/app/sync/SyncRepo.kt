package app.sync

import kotlin.time.Duration

/**
 * The rows and errors of one data type, kept until they are sent.
 */
interface SyncRepo<T> {
    fun collectSince(since: Long): Set<String>

    fun collectSinceOrNull(since: Long): Set<T>?

    fun hasElapsed(now: Long, duration: Duration): Boolean

    fun reset(timestamp: Long, list: List<String>?, items: Set<T>)
}
