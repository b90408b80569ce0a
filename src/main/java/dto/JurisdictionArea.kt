package dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both id and name are required and cannot be null when decoded.
 * Serial name is fixed apart from the Kotlin package, so class moves leave encoded names
 * unchanged.
 */
@Serializable
@SerialName("tech.solnovia.dto.JurisdictionArea")
data class JurisdictionArea(
	val id: String,
	val name: String,
)
