/*
 * Holds a required backend version and an optional message that defaults to null.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable(with = DebugInfoSerializer::class)
data class DebugInfo(
    val backendVersion: String,
    val message: String? = null
)
