/*
 * Serializable wrapper whose only element, debugInfo, holds a DebugInfo value.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable
data class ApiResponse(
	val debugInfo: DebugInfo,
)
