package dto

import kotlinx.serialization.Serializable

/**
 * rows and errors are sets, so equal items collapse into one entry.
 */
@Serializable
data class Items<I : Timestamped>(
	val idType: String,
	val systemInfo: SystemInfo,
	val userKey: UserKey,
	val collectionId: String,
	val rows: Set<I>,
	val errors: Set<I>,
)
