package vttsub

import webvtt.CueInfo

/**
 * The sorted start and end times of the cues, and which cues show at each.
 */
class ParsedSubtitle(val cues: List<CueInfo>) {
    val eventTimesUs: LongArray = cues.flatMap { listOf(it.startTimeUs, it.endTimeUs) }.distinct().sorted().toLongArray()

    fun getCuesAt(timeUs: Long): List<CueInfo> = cues.filter { it.startTimeUs <= timeUs && timeUs < it.endTimeUs }
}
