package app.sync

import kotlin.math.abs

/**
 * Tells when the wall clock was set: between two calls it moved by another amount than the
 * monotonic clock did.
 */
object ClockMonitor {
    private const val TOLERANCE_MILLIS = 30_000L

    // The last (wall, monotonic) pair seen.
    private var last: Pair<Long, Long>? = null

    @Synchronized
    fun isTimeUnchanged(nowMillis: Long): Boolean {
        val monotonic = systemMonotonicClockMillis()
        val previous = last
        last = nowMillis to monotonic
        if (previous == null) return true
        return abs((nowMillis - previous.first) - (monotonic - previous.second)) <= TOLERANCE_MILLIS
    }
}
