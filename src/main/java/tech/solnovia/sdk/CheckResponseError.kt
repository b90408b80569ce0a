/*
 * Serializable error body; shortSummary defaults to empty when absent.
 */
package tech.solnovia.sdk

import kotlinx.serialization.Serializable

@Serializable
data class CheckResponseError(
    val code: Int,
    val description: String,
    val shortSummary: String = "",
)
