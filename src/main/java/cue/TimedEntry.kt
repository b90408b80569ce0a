package cue

// A stored cue group: start time and its wrapped items.
class TimedEntry(val startTime: Long, val value: Any)
