package app.sync

import kotlinx.serialization.Serializable

import app.sync.EnvironmentType.Companion.splitKey
import dto.MissingRequest

@Serializable(with = MissingRequestWithMetadataSerializer::class)
public data class MissingRequestWithMetadata(
    val originalKey: String,
    val request: MissingRequest,
    val attemptTime: Long,
    val attempt: Int = 1,
    val key: String = EnvironmentType.splitKey(originalKey).first,
    val environment: EnvironmentType = EnvironmentType.splitKey(originalKey).second,
) {
    /**
     * The bare key and its environment, computed from originalKey on construction unless given.
     */
    val cacheKey: String get() = key
    val metadata: EnvironmentType get() = environment
}
