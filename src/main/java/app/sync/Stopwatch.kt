package app.sync

typealias Stopwatch = TaskDispatcher
