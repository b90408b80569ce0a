package dto

typealias XPISystemInfo = SystemInfo
