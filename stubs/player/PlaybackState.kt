// Stand-in for the media player's playback info.
package player

class PlaybackState(
    val timeline: Timeline,
    val periodId: PeriodId,
    val discontinuityStartPositionUs: Long,
    val positionUs: Long
)
