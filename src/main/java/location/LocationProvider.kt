package location

typealias LocationProvider = LocationSource
