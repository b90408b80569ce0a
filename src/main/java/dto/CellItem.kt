/*
 * Holds one cell observation as a serializable record; timestamp defaults to the clock at
 * construction, and bsLatitude and bsLongitude default to 0, not null.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable
data class CellItem(
    val adId: String,
    val lac: Int,
    val cid: Int,
    val cellType: String,
    val mcc: String? = null,
    val mnc: String? = null,
    val elapsedRealtimeMillis: Long,
    val uptimeMillis: Long,
    override val timestamp: Long = System.currentTimeMillis(),
    val localId: Long? = null,
    val bsLatitude: Int? = 0,
    val bsLongitude: Int? = 0,
    val sectors: Set<BaseStationSector> = emptySet(),
) : Timestamped
