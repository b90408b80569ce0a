package dto

typealias Metric = MetricItem
