// Stand-in for the media player's internal state; updatePlaybackInfo keeps its arguments.
package player

class PlayerCore(var playbackInfo: PlaybackState, val sourceSnapshots: List<*>) {
    var pendingOperationAcks: Int = 0
    var pendingDiscontinuityReason: Int = 0
    var pendingDiscontinuity: Boolean = false
    var maskingWindowIndex: Int = 0
    var maskingWindowPositionMs: Long = 0L
    var currentOutput: Any? = null
    val period = Period()
    val listeners = ListenerSet()
    val analyticsCollector = AnalyticsCollector()
    var lastUpdate: List<Any?>? = null

    /**
     * Only stores the arguments and the new state here, unlike the media player, whose own method
     * also notifies listeners of what changed.
     */
    fun updatePlaybackInfo(
        info: PlaybackState,
        timelineChangeReason: Int,
        positionDiscontinuity: Boolean,
        discontinuityReason: Int,
        discontinuityWindowStartPositionUs: Long,
        ignored: Int,
        repeatCurrentMediaItem: Boolean
    ) {
        lastUpdate = listOf(info, timelineChangeReason, positionDiscontinuity, discontinuityReason,
            discontinuityWindowStartPositionUs, ignored, repeatCurrentMediaItem)
        playbackInfo = info
    }
}
