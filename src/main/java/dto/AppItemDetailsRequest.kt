package dto

typealias AppItemDetailsRequest = Timestamped
