package app.sync

typealias ActionScheduler = SessionMonitor
