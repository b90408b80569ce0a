package util

import webvtt.CueInfo

/**
 * Takes one batch of cues, shown from startTimeUs for durationUs.
 */
fun interface Sink {
    fun accept(cues: List<CueInfo>, startTimeUs: Long, durationUs: Long)
}
