package app.sync

/**
 * errors may be null, which differs from an empty list. data is a set, so duplicates collapse.
 */
data class DataWithTimestamp(val timestamp: Long, val data: Set<Any>, val errors: List<Any>?)
