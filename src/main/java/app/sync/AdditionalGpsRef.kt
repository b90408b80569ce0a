/*
 * Drains a session's pending extra GPS set with a compare-and-set retry loop and returns the set
 * it took.
 */
package app.sync

import dto.GpsItem
import tech.solnovia.sdk.CheckSession

internal object AdditionalGpsRef : (CheckSession) -> Set<GpsItem> {

    // Takes the pending extra GPS entries and atomically leaves an empty set in their place.
    override fun invoke(session: CheckSession): Set<GpsItem> {
        while (true) {
            val set = session.pendingAdditionalGps.reference.get()
            val pending = session.pendingAdditionalGps
            val ref = pending.reference
            while (true) {
                // The swap succeeds only while the reference still holds this exact instance.
                val current: Set<GpsItem> = if (ref.compareAndSet(set, emptySet<GpsItem>())) {
                    set
                } else {
                    // If the same instance is still there, the swap is tried again.
                    if (ref.get() === set) {
                        continue
                    }
                    pending.reference.get()
                }
                if (set == current) {
                    return set
                }
                // A different set was stored since the read, so the outer loop reads it afresh.
                break
            }
        }
    }
}
