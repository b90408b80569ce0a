/*
 * Holds a nullable hop, three nullable rtt values, an optional host and a required ipAddress;
 * TraceRouteItemSerializer encodes it.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable(with = TraceRouteItemSerializer::class)
data class TraceRouteItem(
    val hop: Int?,
    val rtt1: Double?,
    val rtt2: Double?,
    val rtt3: Double?,
    val host: String?,
    val ipAddress: String
)
