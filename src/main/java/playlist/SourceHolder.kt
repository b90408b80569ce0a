package playlist

import source.PeriodId

/**
 * One child source of the playlist: its uid, its active periods and its first window's index.
 */
class SourceHolder(val uid: Any) {
    val activePeriodIds: MutableList<PeriodId> = ArrayList()
    var firstWindowIndexOffset = 0
}
