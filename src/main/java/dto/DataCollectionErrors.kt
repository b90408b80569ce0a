/*
 * Pairs a DataCollectionErrorType with a list of ModuleFailure entries, encoded by
 * DataCollectionErrorsSerializer; the companion holds lazily created element serializers, with
 * index 0 for the type.
 */
package dto

import app.sync.DataCollectionErrorType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@Serializable(with = DataCollectionErrorsSerializer::class)
data class DataCollectionErrors(
    val type: DataCollectionErrorType,
    val errors: List<ModuleFailure>
) {
    companion object {
        val lazySerializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { DataCollectionErrorType.serializer() }, lazy { ListSerializer(String.serializer()) })
    }
}
