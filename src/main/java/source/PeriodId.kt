package source

/**
 * Identifies a media period by its window sequence number and period uid.
 */
data class PeriodId(val sequenceNumber: Long, val periodUid: Any) {
    fun withPeriodUid(uid: Any): PeriodId = PeriodId(sequenceNumber, uid)
}
