/*
 * Converts ForceCheckStatusRequest to and from kotlinx.serialization formats as two required
 * elements. Index 0 is the string jobId, and index 1 is clientInfo, handled by
 * ClientInfoSerializer. Decoding reads them in order or by index and marks each index read in a
 * bit mask. It throws a missing-field error unless both bits are set. Encoding always writes both
 * elements.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object ForceCheckStatusRequestSerializer: GeneratedSerializer<ForceCheckStatusRequest> {
    /**
     * The count of 2 must match the two addElement calls in the init block.
     */
    override val descriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.ForceCheckStatusRequest", this, 2)

    init {
        // Both elements are marked non-optional, so the missing-field check in deserialize covers
        // both.
        descriptor.addElement("jobId", false)
        descriptor.addElement("clientInfo", false)
    }

    /**
     * The order follows the descriptor indices: a string serializer at index 0,
     * ClientInfoSerializer at index 1.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            ClientInfoSerializer,
        )
    }

    override fun deserialize(decoder: Decoder): ForceCheckStatusRequest {
        val descriptor: SerialDescriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        var jobId: String?=null
        var clientInfo: ClientInfo?=null
        // Bit mask of the element indices that were read
        var bitMask = 0
        // Sequential mode reads index 0 and then index 1 with no index lookup.
        if (input.decodeSequentially()) {
            jobId = input.decodeStringElement(descriptor, 0)
            bitMask = bitMask or 1
            clientInfo = input.decodeSerializableElement(descriptor, 1, ClientInfoSerializer, clientInfo)
            bitMask = bitMask or (1 shl 1)
        } else {
            // Elements may come in any order; an unknown index throws UnknownFieldException, and a
            // repeated clientInfo is decoded with the earlier value passed in.
            loop@ while (true) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        bitMask = bitMask or 1
                        jobId = input.decodeStringElement(descriptor, 0)
                    }
                    1 -> {
                        clientInfo = input.decodeSerializableElement(descriptor, 1, ClientInfoSerializer, clientInfo)
                        bitMask = bitMask or (1 shl 1)
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // Named, so that jobId and clientInfo cannot swap.
        if ((bitMask and 0x3) != 0x3) kotlinx.serialization.internal.throwMissingFieldException(bitMask, 0x3, descriptor)
        return ForceCheckStatusRequest(jobId = jobId!!, clientInfo = clientInfo!!)
    }

    @Suppress("DuplicatedCode")
    override fun serialize(encoder: Encoder, value: ForceCheckStatusRequest) {
        val descriptor: SerialDescriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // Both elements are written unconditionally, since neither has a default.
        output.encodeStringElement(descriptor, 0, value.jobId)
        output.encodeSerializableElement(descriptor, 1, ClientInfoSerializer, value.clientInfo)
        output.endStructure(descriptor)
    }
}
