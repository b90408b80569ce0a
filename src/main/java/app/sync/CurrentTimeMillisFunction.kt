package app.sync

// A function type, so tests can pass a fake clock; WallClock is the real one.
typealias CurrentTimeMillisFunction = () -> Long
