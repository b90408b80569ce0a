package dto

// The force-check job states are not known, so any value the server sends is kept as it is.
typealias JobStatus = String
