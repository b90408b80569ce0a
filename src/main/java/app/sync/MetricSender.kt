package app.sync

internal typealias MetricSender = MetricsSender
