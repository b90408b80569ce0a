// Stand-in for the media player's progressive media period: the fields the seek-map job sets.
package mediasource

import extractor.SeekIndex

class ProgressiveSourcePeriod(val listener: Listener) {
    interface Listener {
        fun onSourceInfoRefreshed(durationUs: Long, isSeekable: Boolean, isLive: Boolean)
    }

    var icyHeaders: Any? = null
    var seekMap: SeekIndex? = null
    var durationUs: Long = 0L
    var isLive: Boolean = false
    var isLengthKnown: Boolean = false
    var dataType: Int = 1
    var prepared: Boolean = false
    var prepareChecks: Int = 0

    fun maybeFinishPrepare() {
        prepareChecks++
    }
}
