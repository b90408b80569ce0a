package dto

typealias XPIError = String
