package cue

// Cues that start at startTime (µs) and last duration (µs).
class TimedItem(val startTime: Long, val items: List<*>, val duration: Long)
