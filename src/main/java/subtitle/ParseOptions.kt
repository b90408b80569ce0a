package subtitle

/**
 * Where output starts (µs; TIME_UNSET means from the beginning) and whether earlier cues are
 * output too.
 */
class ParseOptions(val startTimeUs: Long, val outputAllCues: Boolean) {
    companion object {
        const val TIME_UNSET = -9223372036854775807L
    }
}
