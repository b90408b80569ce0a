package cues

import subtitle.ParseOptions
import util.Sink
import vttsub.ParsedSubtitle

object CueOutput {
    /**
     * Hands each interval between event times to the sink with the cues showing in it; intervals
     * ending before the start time are skipped unless all cues are wanted.
     */
    fun outputCues(subtitle: ParsedSubtitle, options: ParseOptions, output: Sink) {
        val times = subtitle.eventTimesUs
        for (i in 0 until times.size - 1) {
            val start = times[i]
            val end = times[i + 1]
            if (!options.outputAllCues && options.startTimeUs != ParseOptions.TIME_UNSET && end <= options.startTimeUs) {
                continue
            }
            output.accept(subtitle.getCuesAt(start), start, end - start)
        }
    }
}
