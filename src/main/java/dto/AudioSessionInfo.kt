package dto

import kotlinx.serialization.Serializable

/**
 * Data transfer object for AudioSessionInfo
 */
@Serializable
data class AudioSessionInfo(
    val mode: String?,
    val category: String?,
    val inputs: List<String> = emptyList(),
    val outputs: List<String> = emptyList()
)
