// Stand-in for the media player's seek map.
package extractor

interface SeekIndex {
    fun durationUs(): Long
    fun isSeekable(): Boolean
}
