package dto

import kotlinx.serialization.Serializable

/** Both keys are required, though either may be null. */
@Serializable(with = AudioSessionPortSerializer::class)
data class AudioSessionPort(
    val type: String?,
    val source: String?,
)
