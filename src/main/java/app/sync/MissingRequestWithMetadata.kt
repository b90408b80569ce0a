package app.sync

import kotlinx.serialization.Serializable

import app.sync.EnvironmentType.Companion.splitKey
import dto.MissingRequest

@Serializable
public data class MissingRequestWithMetadata(
    val originalKey: String,
    val request: MissingRequest,
    val attemptTime: Long,
    val attempt: Int = 1,
) {
    /**
     * Computed from originalKey on construction; splitKey is called once per property.
     */
    val cacheKey: String = splitKey(originalKey).first
    val metadata: EnvironmentType = splitKey(originalKey).second
}
