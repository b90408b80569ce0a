package app.sync

/** A named call due at [timestamp] (ms). */
class PendingCall(val name: String, val timestamp: Long, val action: suspend () -> Unit)
