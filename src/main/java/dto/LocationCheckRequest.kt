/*
 * Carries the data gathered for a location check: context, GPS, Wi-Fi and cell readings, device
 * info and collection errors, plus an optional app hash and count. It is encoded by
 * LocationCheckRequestSerializer.
 */
package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.SetSerializer

@Serializable(with = LocationCheckRequestSerializer::class)
data class LocationCheckRequest(
		val checkContext: CheckContext,
		val gpsItems: Set<GpsItem>,
		val wifiItems: Set<WiFiItem>,
		val cellsItems: Set<CellItem>,
		val deviceInfoItem: DeviceItem,
		val dataCollectionErrors: List<DataCollectionErrors>,
		val appsHash: String? = null,
		val appsCount: Int? = null
) {
	/**
	 * Six lazy entries cover indices 0 to 5, from checkContext through dataCollectionErrors;
	 * appsHash and appsCount have none. The cast to KSerializer<Any?> erases element types, so
	 * readers cast back per index.
	 */
	companion object {
		// Element serializers by index, typed as LocationCheckRequestSerializer reads them.
		@Suppress("UNCHECKED_CAST")
		val serializers: Array<Lazy<KSerializer<Any?>>> = arrayOf(
			lazy { CheckContext.serializer() }, lazy { SetSerializer(GpsItem.serializer()) },
			lazy { SetSerializer(WiFiItem.serializer()) }, lazy { SetSerializer(CellItem.serializer()) },
			lazy { DeviceItem.serializer() }, lazy { ListSerializer(DataCollectionErrors.serializer()) },
		) as Array<Lazy<KSerializer<Any?>>>
	}
}
