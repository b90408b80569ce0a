package dto

import kotlinx.serialization.Serializable

/**
 * Both id and name are required and cannot be null when decoded.
 */
@Serializable
data class JurisdictionArea(
	val id: String,
	val name: String,
)
