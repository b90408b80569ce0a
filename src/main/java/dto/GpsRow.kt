package dto

typealias GpsRow = GpsItem
