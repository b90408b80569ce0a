/*
 * Converts DebugInfo to and from a kotlinx.serialization format, where backendVersion must be
 * present and message may be omitted. serialize writes backendVersion as a plain string and writes
 * message only when needed. deserialize fills local fields, records each decoded element in a bit
 * mask, and checks that mask before building the result. The file suppressions open
 * library-internal serializer classes and helpers to this code.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object DebugInfoSerializer : GeneratedSerializer<DebugInfo> {
    /**
     * Element 1, message, is flagged optional so it may be missing from input; element 0 is
     * required.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
            "tech.solnovia.dto.DebugInfo", DebugInfoSerializer, 2).also {
        it.addElement("backendVersion", false)
        it.addElement("message", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(StringSerializer, StringSerializer.nullable)

    override fun serialize(encoder: Encoder, value: DebugInfo) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        compositeEncoder.encodeStringElement(descriptor, 0, value.backendVersion)
        // Skips a null message unless the encoder is configured to write default values.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.message !== null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.message)
        }
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): DebugInfo {
        // bitMask0 records which elements were present in the input
        var bitMask0 = 0
        var backendVersion: String? = null
        var message: String? = null
        val input = decoder.beginStructure(descriptor)
        // In sequential mode the decoder promises both elements in order, so no index loop is
        // needed.
        if (input.decodeSequentially()) {
            backendVersion = input.decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 1
            message = input.decodeNullableSerializableElement(descriptor, 1, StringSerializer, message)
            bitMask0 = bitMask0 or 2
        } else {
            var endOfLoop = false
            while (!endOfLoop) {
                val index = input.decodeElementIndex(descriptor)
                // -1 ends the loop; unexpected indices raise UnknownFieldException.
                when (index) {
                    -1 -> endOfLoop = true
                    0 -> {
                        backendVersion = input.decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        message = input.decodeNullableSerializableElement(descriptor, 1, StringSerializer, message)
                        bitMask0 = bitMask0 or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // Only bit 0 is checked because message has a default; e.g. input with only message leaves
        // mask 2, 2 and 1 equals 0, and this throws.
        if ((bitMask0 and 0x1) != 0x1) kotlinx.serialization.internal.throwMissingFieldException(bitMask0, 0x1, descriptor)
        return DebugInfo(backendVersion!!, message)
    }
}
