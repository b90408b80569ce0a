// Stand-in for the media player's unseekable seek map.
package extractor

class UnseekableIndex(private val durationUs: Long) : SeekIndex {
    override fun durationUs(): Long = durationUs
    override fun isSeekable(): Boolean = false
}
