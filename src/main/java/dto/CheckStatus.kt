/*
 * Holds the outcome of a check: errors, request id, status, when and what to check next, plus
 * optional token, identity, location, jurisdiction and expiry data that default to null. Encoding
 * goes through CheckStatusSerializer, and the companion keeps lazily created serializers for the
 * five required properties.
 */
package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.serializer
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.sdk.CheckResponseError
import tech.solnovia.sdk.CheckResponseStatus

@Serializable(with = CheckStatusSerializer::class)
data class CheckStatus(
		val errors: List<CheckResponseError>,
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
) {
	companion object {
		/**
		 * Entries follow declaration order: errors, requestId, status, nextCheckInterval,
		 * nextCheckType. Lazy defers building each one until its value is first read.
		 */
		val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
			lazy { ListSerializer(CheckResponseError.serializer()) }, lazy { String.serializer() }, lazy { serializer<CheckResponseStatus>() },
			lazy { Int.serializer() }, lazy { serializer<CheckRequestType>() },
		)
	}
}
