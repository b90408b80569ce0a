/*
 * One desktop-app row, serialized by PcAppItemSerializer: only adId, name, path and timestamp are
 * required, and every other field defaults to null.
 */
package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** An app of a desktop client. */
@Serializable(with = PcAppItemSerializer::class)
data class PcAppItem(
    val adId: String,
    val name: String,
    val path: String,
    val executablePath: String? = null,
    val modified: Long? = null,
    val source: String? = null,
    val version: String? = null,
    val launched: Int? = null,
    val connections: List<String>? = null,
    val deps: String? = null,
    val fingerprint: String? = null,
    val bundle: String? = null,
    override val timestamp: Long,
    val localId: Long? = null,
) : Timestamped {
    /**
     * All nine slots hold the same lazily built list-of-strings serializer, so index 8 lines up
     * with connections, the ninth constructor field.
     */
    companion object {
        // PcAppItemSerializer reads only index 8 (connections); the slots before it are never read.
        val serializers: Array<Lazy<KSerializer<*>>> = Array(9) { lazy { ListSerializer(String.serializer()) } }
    }
}
