package cue

import subtitle.ParseOptions

// Keeps every cue entry and outputs those from outputStartTime on (TIME_UNSET: all of them).
class TimedItemCollector {
    val entries: MutableList<TimedEntry> = ArrayList()
    var outputStartTime: Long = ParseOptions.TIME_UNSET
    val output: MutableList<TimedEntry> = ArrayList()

    fun output(entry: TimedEntry) {
        output.add(entry)
    }
}
