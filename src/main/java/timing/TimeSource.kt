package timing

/**
 * Converts and reports playback times, in microseconds unless named otherwise.
 */
interface TimeSource {
    fun getScaledTimeUs(samplePresentationTimeUs: Long): Long

    fun getDurationUs(sampleTimeUs: Long, nowUs: Long): Long

    fun adjustTime(mpTimeMs: Long, minTimeMs: Long): Long

    fun getEstimatedUs(wrapEpMs: Long, minTimeMs: Long): Long

    fun getUnsetTimeUs(heapdump: Long, gcUntil: Long): Long

    fun getOffsetUs(timeUs: Long, nowUs: Long): Long

    fun getBufferedUs(): Long

    fun getPositionUs(): Long
}
