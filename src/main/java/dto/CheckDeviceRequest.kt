package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * The two app lists may be left out and become null. checkContext and dataCollectionErrors are
 * required.
 */
@Serializable(with = CheckDeviceRequestSerializer::class)
data class CheckDeviceRequest(
    val appItems: List<AppItem>? = null,
    val pcAppItems: List<PcAppItem>? = null,
    val checkContext: CheckContext,
    val dataCollectionErrors: List<DataCollectionErrors>,
) {
    companion object {
        // Element serializers by index, typed as CheckDeviceRequestSerializer reads them.
        @Suppress("UNCHECKED_CAST")
        val lazySerializers: Array<Lazy<KSerializer<Any>>> = arrayOf(
            lazy { ListSerializer(AppItem.serializer()) }, lazy { ListSerializer(PcAppItem.serializer()) },
            lazy { CheckContext.serializer() }, lazy { ListSerializer(DataCollectionErrors.serializer()) },
        ) as Array<Lazy<KSerializer<Any>>>
    }
}
