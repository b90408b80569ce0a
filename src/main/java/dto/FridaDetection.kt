/*
 * Holds six required boolean flags named after the checks they report, serialized by
 * FridaDetectionSerializer; none of them has a default.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable(with = FridaDetectionSerializer::class)
data class FridaDetection(
    val isFridaLibraryLoaded: Boolean,
    val isFridaThreadDetected: Boolean,
    val isHttpProxyConnected: Boolean,
    val isMemoryRegionSuspicious: Boolean,
    val isSuspiciousTmpFileDetected: Boolean,
    val hasSuperUserAccess: Boolean,
)
