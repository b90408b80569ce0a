package stream

// Maps a time in microseconds to a sample index.
fun interface PositionMapper {
    fun positionForTime(timeUs: Long): Long
}
