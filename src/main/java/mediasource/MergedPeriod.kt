package mediasource

import source.TrackGroupList

/**
 * A period made of child periods played together; its track groups are theirs, joined.
 */
class MergedPeriod(@JvmField val periods: List<Child>, @JvmField val callback: Callback) {

    @JvmField
    var pendingPrepareCount = periods.size

    @JvmField
    var trackGroups: TrackGroupList? = null

    class Child {
        lateinit var trackGroups: TrackGroupList

        // The groups are known only once the child is prepared.
        fun assertPrepared() {
            check(::trackGroups.isInitialized)
        }
    }

    interface Callback {
        fun onPrepared(period: MergedPeriod)

        fun onRendererEnabled(period: MergedPeriod)
    }
}
