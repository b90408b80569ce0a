// The plugin's descriptor is referenced directly.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package dto

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import app.sync.DataCollectionErrorType

/**
 * Hand-written GeneratedSerializer for DataCollectionErrors. It writes and reads two required
 * elements in descriptor order: "type" at index 0 and "errors" at index 1.
 */
object DataCollectionErrorsSerializer : GeneratedSerializer<DataCollectionErrors> {
    /**
     * The serial name is a fixed string that differs from the Kotlin package. The count of 2 must
     * match the addElement calls, and false marks each element as not optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.solnovia.dto.DataCollectionErrors", this, 2).apply {
            addElement("type", false)
            addElement("errors", false)
        }

    /**
     * Child serializers come from DataCollectionErrors.lazySerializers, using the same indexes as
     * the descriptor elements. Reading .value forces each lazy serializer on first use.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = DataCollectionErrors.lazySerializers
        return arrayOf(serializers[0].value, serializers[1].value)
    }

    override fun deserialize(decoder: Decoder): DataCollectionErrors {
        val dec = decoder.beginStructure(descriptor)
        val serializers = DataCollectionErrors.lazySerializers

        // Both stay null until decoded. The current value is passed back to
        // decodeSerializableElement, so a repeated key is handed the earlier result.
        var type: DataCollectionErrorType? = null
        var errors: List<Any?>? = null
        // Bit mask of the elements that were read
        var seen = 0

        // When the format promises every element in order, both are read once and seen is set to
        // 3, with bit 1 for type and bit 2 for errors.
        if (dec.decodeSequentially()) {
            type = dec.decodeSerializableElement(
                descriptor, 0,
                serializers[0].value as DeserializationStrategy<DataCollectionErrorType?>,
                null
            )
            errors = dec.decodeSerializableElement(
                descriptor, 1,
                serializers[1].value as DeserializationStrategy<List<Any?>?>,
                null
            )
            seen = 3
        } else {
            while (true) {
                // An index of -1 ends the structure. Any index other than 0 or 1 throws
                // UnknownFieldException.
                when (val index = dec.decodeElementIndex(descriptor)) {
                    -1 -> break
                    0 -> {
                        type = dec.decodeSerializableElement(
                            descriptor, 0,
                            serializers[0].value as DeserializationStrategy<DataCollectionErrorType?>,
                            type
                        )
                        seen = seen or 1
                    }
                    1 -> {
                        errors = dec.decodeSerializableElement(
                            descriptor, 1,
                            serializers[1].value as DeserializationStrategy<List<Any?>?>,
                            errors
                        )
                        seen = seen or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        dec.endStructure(descriptor)
        // Both bits must be set. For example, input with only "type" leaves seen = 1, so 1 and 3
        // gives 1, which is not 3, and the missing-field exception names "errors".
        if ((seen and 0x3) != 0x3) kotlinx.serialization.internal.throwMissingFieldException(seen, 0x3, descriptor)
        // The check above makes the !! hold. Because of erasure, the cast to List<ModuleFailure>
        // is not checked here; element types come from the serializer at index 1.
        return DataCollectionErrors(type!!, errors as List<ModuleFailure>)
    }

    override fun serialize(encoder: Encoder, value: DataCollectionErrors) {
        val enc = encoder.beginStructure(descriptor)
        val serializers = DataCollectionErrors.lazySerializers
        // Both elements are always written, in index order, with the same serializers used for
        // reading, so the output passes the presence check in deserialize.
        enc.encodeSerializableElement(
            descriptor, 0,
            serializers[0].value as SerializationStrategy<DataCollectionErrorType>,
            value.type
        )
        enc.encodeSerializableElement(
            descriptor, 1,
            serializers[1].value as SerializationStrategy<List<Any?>>,
            value.errors
        )
        enc.endStructure(descriptor)
    }
}
