package dto

import kotlinx.serialization.Serializable

/** One sector of a cell's base station. */
@Serializable(with = BaseStationSectorSerializer::class)
data class BaseStationSector(
    val rfcn: Int,
    val sectorId: Int,
    val signalStrength: Int,
    val lastSeen: Long,
)
