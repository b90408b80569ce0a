package cue

// Keeps every cue entry and outputs those from outputStartTime on (-9223372036854775807 = unset).
class TimedItemCollector {
    val entries: MutableList<TimedEntry> = ArrayList()
    var outputStartTime: Long = -9223372036854775807L
    val output: MutableList<TimedEntry> = ArrayList()

    fun output(entry: TimedEntry) {
        output.add(entry)
    }
}
