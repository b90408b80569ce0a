/*
 * Converts CheckConnectionRequest to and from any kotlinx.serialization format, with checkContext
 * required and checkRequestId optional. serialize writes the elements by index through a composite
 * encoder. deserialize reads them either in fixed order or by index lookup, marks each element it
 * has seen in a bit mask, and rejects input that lacks checkContext. The file-level suppressions
 * let it call library-internal members such as throwMissingFieldException.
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

object CheckConnectionRequestSerializer : GeneratedSerializer<CheckConnectionRequest> {
    /**
     * The true flag on checkRequestId marks it optional, so input may omit it; checkContext,
     * flagged false, must appear.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
            "tech.solnovia.dto.CheckConnectionRequest", CheckConnectionRequestSerializer, 2).also {
        it.addElement("checkContext", false)
        it.addElement("checkRequestId", true)
    }

    /**
     * Order must match the element indices in descriptor: checkContext at 0, nullable string at 1.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(CheckContextSerializer, StringSerializer.nullable)

    override fun serialize(encoder: Encoder, value: CheckConnectionRequest) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        compositeEncoder.encodeSerializableElement(descriptor, 0, CheckContextSerializer, value.checkContext)
        // A null checkRequestId is left out of the output unless the format asks for defaults to
        // be encoded.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.checkRequestId !== null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.checkRequestId)
        }
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): CheckConnectionRequest {
        // bitMask0 records which elements were present in the input
        var bitMask0 = 0
        var checkContext: CheckContext? = null
        var checkRequestId: String? = null
        val input = decoder.beginStructure(descriptor)
        // Sequential mode means the format delivers every element in index order, so both are read
        // without looking up indices.
        if (input.decodeSequentially()) {
            checkContext = input.decodeSerializableElement(descriptor, 0, CheckContextSerializer, checkContext)
            bitMask0 = bitMask0 or 1
            checkRequestId = input.decodeNullableSerializableElement(descriptor, 1, StringSerializer, checkRequestId)
            bitMask0 = bitMask0 or 2
        } else {
            var endOfLoop = false
            while (!endOfLoop) {
                // Index -1 signals the end of the structure; any index other than 0 or 1 throws.
                val index = input.decodeElementIndex(descriptor)
                when (index) {
                    -1 -> endOfLoop = true
                    0 -> {
                        checkContext = input.decodeSerializableElement(descriptor, 0, CheckContextSerializer, checkContext)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        checkRequestId = input.decodeNullableSerializableElement(descriptor, 1, StringSerializer, checkRequestId)
                        bitMask0 = bitMask0 or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // If checkContext was absent, checkContext is still null here and bit 0 is clear.
        if ((bitMask0 and 0x1) != 0x1) kotlinx.serialization.internal.throwMissingFieldException(bitMask0, 0x1, descriptor)
        // The non-null assertion cannot fail here, since a clear bit 0 already threw above; e.g.
        // input with only checkRequestId gives mask 2, and 2 and 1 is 0.
        return CheckConnectionRequest(checkContext!!, checkRequestId)
    }
}
