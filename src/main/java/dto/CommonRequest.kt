/*
 * Request body whose only field is the client info, encoded by CommonRequestSerializer.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable(with = CommonRequestSerializer::class)
data class CommonRequest(val clientInfo: ClientInfo)
