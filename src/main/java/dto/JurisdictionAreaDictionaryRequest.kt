/*
 * Serializable request with a single clientBrand element that accepts null.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable
data class JurisdictionAreaDictionaryRequest(
	val clientBrand: String?,
)
