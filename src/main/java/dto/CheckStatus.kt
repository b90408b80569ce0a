package dto

import kotlinx.serialization.Serializable
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.sdk.CheckResponseStatus

/**
 * The first five properties have no defaults and must be present; the rest become null when
 * absent.
 */
@Serializable
data class CheckStatus(
		val errors: List<Error>,
		val requestId: String,
		val status: CheckResponseStatus,
		val nextCheckInterval: Int,
		val nextCheckType: CheckRequestType,
		val debugInfo: DebugInfo? = null,
		val jwt: String? = null,
		val userId: String? = null,
		val clientId: String? = null,
		val country: String? = null,
		val state: String? = null,
		val latitude: Double? = null,
		val longitude: Double? = null,
		val jurisdictionArea: JurisdictionArea? = null,
		val expirationTime: Double? = null
)
