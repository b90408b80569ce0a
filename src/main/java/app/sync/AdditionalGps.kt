package app.sync

typealias AdditionalGps = dto.GpsItem
