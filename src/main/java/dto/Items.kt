package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer

/**
 * rows and errors are sets, so equal items collapse into one entry.
 */
@Serializable(with = ItemsSerializer::class)
data class Items<I : Timestamped>(
	val idType: String,
	val systemInfo: SystemInfo,
	val userKey: UserKey,
	val collectionId: String,
	val rows: Set<I>,
	val errors: Set<String>,
) {
	companion object {
		// ItemsSerializer reads only index 5 (errors); the slots before it are never read.
		val serializers: Array<Lazy<KSerializer<*>>> = Array(6) { lazy { SetSerializer(String.serializer()) } }
	}
}
