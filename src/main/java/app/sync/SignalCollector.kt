package app.sync

import dto.Timestamped

/**
 * The collected rows and errors, one store per data type, kept until they are uploaded.
 */
class SignalCollector {
    val stores: Map<DataCollectionErrorType, ItemHistory> = DataCollectionErrorType.entries.associateWith { ItemHistory() }

    val gpsStore: ItemHistory get() = store(DataCollectionErrorType.GPS)

    fun store(type: DataCollectionErrorType): ItemHistory = stores.getValue(type)

    /** Records the rows of each type, and the errors, in every store. */
    fun report(
        items: Map<DataCollectionErrorType, Set<Timestamped>>,
        timestamp: Long = System.currentTimeMillis(),
        errors: List<String>? = null,
    ) {
        stores.forEach { (type, store) -> store.record(timestamp, errors, items[type].orEmpty()) }
    }

    companion object {
        /** The call shape CollectTriggerReceiver uses; only the signals, items and errors count. */
        fun updateData(
            signals: SignalCollector,
            unused1: Any?,
            items: Map<DataCollectionErrorType, Set<Timestamped>>,
            unused2: Any?,
            unused3: Any?,
            unused4: Any?,
            errors: List<String>?,
            mask: Int,
        ) = signals.report(items, errors = errors)
    }
}
