package sync

typealias CollectorServiceImpl = app.sync.CheckEnvironment
