/*
 * Converts ForceCheckInitResponse to and from a kotlinx.serialization format, with an optional
 * jobId at index 0 and a required debugInfo at index 1. debugInfo is written and read through
 * DebugInfoSerializer, so its own required backendVersion is enforced one level down. deserialize
 * tracks decoded elements in a bit mask and fails if debugInfo never appeared. File-level
 * suppressions let it use library-internal members.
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

object ForceCheckInitResponseSerializer : GeneratedSerializer<ForceCheckInitResponse> {
    /**
     * Here the optional element comes first: jobId is flagged true and may be absent, while
     * debugInfo is flagged false and must appear.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
            "tech.solnovia.dto.ForceCheckInitResponse", ForceCheckInitResponseSerializer, 2).also {
        it.addElement("jobId", true)
        it.addElement("debugInfo", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(StringSerializer.nullable, DebugInfoSerializer)

    override fun serialize(encoder: Encoder, value: ForceCheckInitResponse) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        // A null jobId is omitted from output unless the encoder asks for defaults.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.jobId !== null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.jobId)
        }
        compositeEncoder.encodeSerializableElement(descriptor, 1, DebugInfoSerializer, value.debugInfo)
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ForceCheckInitResponse {
        // bitMask0 records which elements were present in the input
        var bitMask0 = 0
        var jobId: String? = null
        var debugInfo: DebugInfo? = null
        val input = decoder.beginStructure(descriptor)
        // Sequential decoding reads jobId then debugInfo in fixed order without index lookup.
        if (input.decodeSequentially()) {
            jobId = input.decodeNullableSerializableElement(descriptor, 0, StringSerializer, jobId)
            bitMask0 = bitMask0 or 1
            debugInfo = input.decodeSerializableElement(descriptor, 1, DebugInfoSerializer, debugInfo)
            bitMask0 = bitMask0 or 2
        } else {
            var endOfLoop = false
            while (!endOfLoop) {
                // Returns -1 at end of input; any index besides 0 and 1 throws
                // UnknownFieldException.
                val index = input.decodeElementIndex(descriptor)
                when (index) {
                    -1 -> endOfLoop = true
                    0 -> {
                        jobId = input.decodeNullableSerializableElement(descriptor, 0, StringSerializer, jobId)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        debugInfo = input.decodeSerializableElement(descriptor, 1, DebugInfoSerializer, debugInfo)
                        bitMask0 = bitMask0 or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // A missing debugInfo leaves debugInfo null and bit 1 clear.
        if ((bitMask0 and 0x2) != 0x2) kotlinx.serialization.internal.throwMissingFieldException(bitMask0, 0x2, descriptor)
        // The assertion on debugInfo holds after the mask check; e.g. input with only jobId gives
        // mask 1, 1 and 2 is 0, so decoding throws before reaching here.
        return ForceCheckInitResponse(jobId, debugInfo!!)
    }
}
