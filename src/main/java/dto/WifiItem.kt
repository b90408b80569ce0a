package dto

typealias WifiItem = WiFiItem
