package dto

import kotlinx.serialization.Serializable

/**
 * The two app lists may be left out and become null. checkContext and dataCollectionErrors are
 * required.
 */
@Serializable
data class CheckDeviceRequest(
    val appItems: List<AppItem>? = null,
    val pcAppItems: List<PCAppItem>? = null,
    val checkContext: CheckContext,
    val dataCollectionErrors: List<String>,
)
