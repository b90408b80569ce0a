package app.sync

typealias Environment = CheckConfig
