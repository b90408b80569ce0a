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
     * Two required elements: jobId at index 0 and clientInfo at index 1.
     */
    override val descriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.ForceCheckStatusRequest", this, 2)

    init {
        descriptor.addElement("jobId", false)
        descriptor.addElement("clientInfo", false)
    }

    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            ClientInfoSerializer.instance,
        )
    }

    override fun deserialize(decoder: Decoder): ForceCheckStatusRequest {
        val descriptor: SerialDescriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        var item0: String?=null
        var item1: ClientInfo?=null
        // Bit mask of the element indices that were read
        var errored = 0
        // In sequential mode both elements are read in index order, so the mask is always 0b11 =
        // 3.
        if (input.decodeSequentially()) {
            item0 = input.decodeStringElement(descriptor, 0)
            errored = errored or 1
            item1 = input.decodeSerializableElement(descriptor, 1, ClientInfoSerializer.instance, item1) as ClientInfo
            errored = errored or (1 shl 1)
        } else {
            // Keys may arrive in any order. A missing key leaves its bit clear; for example, input
            // with only jobId gives mask 1.
            loop@ while (true) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        errored = errored or 1
                        item0 = input.decodeStringElement(descriptor, 0)
                    }
                    1 -> {
                        val tmp1 = input.decodeSerializableElement(descriptor, 1, ClientInfoSerializer.instance, item1) as ClientInfo
                        errored = errored or (1 shl 1)
                        item1 = tmp1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // Named, so that jobId (item0) and clientInfo (item1) cannot swap.
        if ((errored and 0x3) != 0x3) kotlinx.serialization.internal.throwMissingFieldException(errored, 0x3, descriptor)
        return ForceCheckStatusRequest(jobId = item0!!, clientInfo = item1!!)
    }

    @Suppress("DuplicatedCode")
    override fun serialize(encoder: Encoder, value: ForceCheckStatusRequest) {
        val descriptor: SerialDescriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // Both elements are written unconditionally because neither is optional.
        output.encodeStringElement(descriptor, 0, value.jobId)
        output.encodeSerializableElement(descriptor, 1, ClientInfoSerializer.instance, value.clientInfo)
        output.endStructure(descriptor)
    }
}
