package app.sync

typealias DataCollector = CheckConfig
