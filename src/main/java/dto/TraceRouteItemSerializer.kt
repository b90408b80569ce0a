/*
 * Converts one TraceRouteItem to and from a kotlinx.serialization format as six elements: hop,
 * three round-trip values, host, and ipAddress. Every element is required in input, even the
 * nullable ones, so a null must be written explicitly rather than left out. serialize always emits
 * all six. deserialize records each decoded element in a six-bit mask that must be full before the
 * item is built. The file suppressions expose library-internal serializers and helpers.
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
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object TraceRouteItemSerializer : GeneratedSerializer<TraceRouteItem> {
    /**
     * Each element is flagged false, meaning none has a default and all six keys must be present
     * when decoding.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
            "tech.solnovia.dto.TraceRouteItem", TraceRouteItemSerializer, 6).also {
        it.addElement("hop", false)
        it.addElement("rtt1", false)
        it.addElement("rtt2", false)
        it.addElement("rtt3", false)
        it.addElement("host", false)
        it.addElement("ipAddress", false)
    }

    /**
     * Positions must line up with the descriptor indices; only ipAddress, last, is non-nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        IntSerializer.nullable,
        DoubleSerializer.nullable,
        DoubleSerializer.nullable,
        DoubleSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer,
    )

    override fun serialize(encoder: Encoder, value: TraceRouteItem) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        // With no optional elements there is no shouldEncodeElementDefault check, so null values
        // are still written.
        compositeEncoder.encodeNullableSerializableElement(descriptor, 0, IntSerializer, value.hop)
        compositeEncoder.encodeNullableSerializableElement(descriptor, 1, DoubleSerializer, value.rtt1)
        compositeEncoder.encodeNullableSerializableElement(descriptor, 2, DoubleSerializer, value.rtt2)
        compositeEncoder.encodeNullableSerializableElement(descriptor, 3, DoubleSerializer, value.rtt3)
        compositeEncoder.encodeNullableSerializableElement(descriptor, 4, StringSerializer, value.host)
        // ipAddress goes through encodeStringElement because it can never be null.
        compositeEncoder.encodeStringElement(descriptor, 5, value.ipAddress)
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): TraceRouteItem {
        // bitMask0 records which elements were present in the input
        var bitMask0 = 0
        // Locals start null and are overwritten only when their element is decoded.
        var hop: Int? = null
        var rtt1: Double? = null
        var rtt2: Double? = null
        var rtt3: Double? = null
        var host: String? = null
        var ipAddress: String? = null
        val input = decoder.beginStructure(descriptor)
        // Sequential mode reads all six elements in index order, setting bits 1, 2, 4, 8, 16 and
        // 32 in turn.
        if (input.decodeSequentially()) {
            hop = input.decodeNullableSerializableElement(descriptor, 0, IntSerializer, hop)
            bitMask0 = bitMask0 or 1
            rtt1 = input.decodeNullableSerializableElement(descriptor, 1, DoubleSerializer, rtt1)
            bitMask0 = bitMask0 or 2
            rtt2 = input.decodeNullableSerializableElement(descriptor, 2, DoubleSerializer, rtt2)
            bitMask0 = bitMask0 or 4
            rtt3 = input.decodeNullableSerializableElement(descriptor, 3, DoubleSerializer, rtt3)
            bitMask0 = bitMask0 or 8
            host = input.decodeNullableSerializableElement(descriptor, 4, StringSerializer, host)
            bitMask0 = bitMask0 or 16
            ipAddress = input.decodeStringElement(descriptor, 5)
            bitMask0 = bitMask0 or 32
        } else {
            var endOfLoop = false
            while (!endOfLoop) {
                // Keyed formats return indices in any order; -1 ends the loop and unknown indices
                // throw.
                val index = input.decodeElementIndex(descriptor)
                when (index) {
                    -1 -> endOfLoop = true
                    0 -> {
                        hop = input.decodeNullableSerializableElement(descriptor, 0, IntSerializer, hop)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        rtt1 = input.decodeNullableSerializableElement(descriptor, 1, DoubleSerializer, rtt1)
                        bitMask0 = bitMask0 or 2
                    }
                    2 -> {
                        rtt2 = input.decodeNullableSerializableElement(descriptor, 2, DoubleSerializer, rtt2)
                        bitMask0 = bitMask0 or 4
                    }
                    3 -> {
                        rtt3 = input.decodeNullableSerializableElement(descriptor, 3, DoubleSerializer, rtt3)
                        bitMask0 = bitMask0 or 8
                    }
                    4 -> {
                        host = input.decodeNullableSerializableElement(descriptor, 4, StringSerializer, host)
                        bitMask0 = bitMask0 or 16
                    }
                    5 -> {
                        ipAddress = input.decodeStringElement(descriptor, 5)
                        bitMask0 = bitMask0 or 32
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // 0x3F is all six bits set; e.g. input missing host gives mask 1+2+4+8+32 = 47, which is
        // not 63, so this throws.
        if ((bitMask0 and 0x3F) != 0x3F) kotlinx.serialization.internal.throwMissingFieldException(bitMask0, 0x3F, descriptor)
        // Only ipAddress needs the non-null assertion, and the full mask check above guarantees it
        // has been assigned.
        return TraceRouteItem(hop, rtt1, rtt2, rtt3, host, ipAddress!!)
    }
}
