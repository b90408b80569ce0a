package app.sync

// A function type, so tests can pass a fake clock; SystemClock2 is the real one.
typealias CurrentTimeMillisFunction = () -> Long
