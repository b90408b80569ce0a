// Stand-in for the media player's video size.
package mediacommon

data class VideoSize(val width: Int, val height: Int)
