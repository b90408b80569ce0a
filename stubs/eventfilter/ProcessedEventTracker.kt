// Stand-in for the host SDK's upload retry state: which codes count, retries and pending events.
package eventfilter

object ProcessedEventTracker {
    // Success codes: nothing to retry.
    @JvmField
    val excludedCodes: Set<Int> = setOf(200, 202)

    // Retry-later codes.
    @JvmField
    val trackedCodes: Set<Int> = setOf(429, 503, 504)

    @JvmStatic
    var retryCount: Int = 0

    private val pending = mutableListOf<Any?>()

    @JvmStatic
    fun pendingEvents(): MutableList<Any?> = pending
}
