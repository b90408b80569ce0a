package dto

import kotlinx.serialization.Serializable

/**
 * Only appsHash and appsCount have defaults; every other property must be present when decoding.
 */
@Serializable
data class LocationCheckRequest(
		val checkContext: CheckContext,
		val gpsItems: Set<GpsItem>,
		val wifiItems: Set<WifiItem>,
		val cellsItems: Set<CellsItem>,
		val deviceInfoItem: DeviceItem,
		val dataCollectionErrors: List<DataCollectionError>,
		val appsHash: String? = null,
		val appsCount: Int? = null
)
