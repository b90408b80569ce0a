/*
 * One installed-app row, serialized by AppItemSerializer, with name and localId defaulting to null
 * and the timestamp coming from Timestamped.
 */
package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** An installed app. */
@Serializable(with = AppItemSerializer::class)
data class AppItem(
    val adId: String,
    val packageName: String,
    val flags: Int,
    val permissions: List<String>,
    val enabled: Boolean,
    val category: Int,
    val name: String? = null,
    override val timestamp: Long,
    val localId: Long? = null,
) : Timestamped {
    /**
     * Each slot is built lazily on first access, and slots 0 to 3 follow the order of adId,
     * packageName, flags and permissions.
     */
    companion object {
        // AppItemSerializer reads index 3.
        val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { String.serializer() }, lazy { String.serializer() }, lazy { Int.serializer() },
            lazy { ListSerializer(String.serializer()) },
        )
    }
}
