package app.sync

import kotlin.jvm.internal.Ref

/**
 * Splits the values of a map into recent ones (timestamp less than 1000 ms after [cutoffMillis])
 * and expired ones, stores the map size and both lists in the given refs, and returns the
 * expired ones keyed by action name.
 */
class StaleEntryPartitioner(
    private val removedCount: Ref.IntRef,
    private val recent: Ref.ObjectRef<List<PendingCall>>,
    private val expired: Ref.ObjectRef<List<PendingCall>>,
    private val cutoffMillis: Long
) : (Map<String, PendingCall>) -> Map<String, PendingCall> {

    override fun invoke(lastValue: Map<String, PendingCall>): Map<String, PendingCall> {
        val recentList = mutableListOf<PendingCall>()
        val expiredList = mutableListOf<PendingCall>()
        for (call in lastValue.values) {
            // With cutoff 5000, timestamp 5999 counts as recent, and 6000 counts as expired.
            if (call.timestamp - cutoffMillis < 1000) recentList += call else expiredList += call
        }
        // This holds the size of the whole input map, not the expired count.
        removedCount.element = lastValue.size
        recent.element = recentList
        expired.element = expiredList
        val result = mutableMapOf<String, PendingCall>()
        // Calls sharing an action name collapse to the last one seen.
        for (call in expiredList) result[call.name] = call
        return result
    }
}
