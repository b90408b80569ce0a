package model

typealias MetricKey = dto.MetricType
