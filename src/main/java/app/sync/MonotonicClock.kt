package app.sync

// Milliseconds that wall-clock changes don't move; only differences mean anything.
fun systemMonotonicClockMillis(): Long = System.nanoTime() / 1_000_000
