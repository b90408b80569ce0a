package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer

/** One part of an upload that is split into totalBatches parts. */
@Serializable(with = BatchedItemsSerializer::class)
data class BatchedItems<I : Timestamped>(
    val idType: String,
    val systemInfo: SystemInfo,
    val userKey: UserKey,
    val collectionId: String,
    val batchNumber: Int,
    val totalBatches: Int,
    val rows: Set<I>,
    val errors: Set<String>,
    val gpsRows: Set<GpsItem>? = null,
) {
    companion object {
        // BatchedItemsSerializer reads only index 7 (errors) and 8 (gpsRows).
        val serializers: Array<Lazy<KSerializer<*>>> = Array(9) {
            lazy { if (it == 8) SetSerializer(GpsItem.serializer()) else SetSerializer(String.serializer()) }
        }
    }
}
