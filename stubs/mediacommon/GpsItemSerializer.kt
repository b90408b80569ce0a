// Stand-in for the media player's video size.
package mediacommon

data class GpsItemSerializer(val width: Int, val height: Int)
