// Stand-in for the media player's playback info update.
package player

class PlaybackUpdate(
    val operationAcks: Int,
    val hasDiscontinuity: Boolean,
    val discontinuityReason: Int,
    val playbackInfo: PlaybackState
)
