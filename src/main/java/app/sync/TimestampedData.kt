package app.sync

import dto.Timestamped

/**
 * errors may be null, which differs from an empty list. data is a set, so duplicates collapse.
 */
data class TimestampedData(val timestamp: Long, val errors: List<String>?, val data: Set<Timestamped>)
