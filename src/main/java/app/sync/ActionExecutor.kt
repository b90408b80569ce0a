package app.sync

typealias ActionExecutor = SessionJobLauncher
