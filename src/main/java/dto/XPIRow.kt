package dto

typealias XPIRow = Timestamped
