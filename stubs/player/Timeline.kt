// Stand-in for the media player's timeline: each period's position in its window.
package player

open class Timeline(val periodPositionsUs: Map<Any?, Long>) {
    open fun isEmpty(): Boolean = periodPositionsUs.isEmpty()

    fun getPeriodByUid(uid: Any?, period: Period): Period {
        period.positionInWindowUs = periodPositionsUs.getValue(uid)
        return period
    }
}
