/*
 * A request carrying a check context and an optional check request id.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable(with = CheckConnectionRequestSerializer::class)
data class CheckConnectionRequest(
    val checkContext: CheckContext,
    val checkRequestId: String? = null,
)
