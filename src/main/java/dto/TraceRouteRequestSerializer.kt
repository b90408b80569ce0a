/*
 * Converts TraceRouteRequest to and from kotlinx.serialization formats as a four-element
 * structure: a string list, a Long timestamp, a ClientInfo and a target string. The descriptor,
 * childSerializers, deserialize and serialize all rely on one index order, so a change to one must
 * be mirrored in the others. Decoding reads elements in order or by key, records each arrival in a
 * bit mask and throws if any of the four is missing. Encoding writes all four unconditionally.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package dto

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(InternalSerializationApi::class)
object TraceRouteRequestSerializer : GeneratedSerializer<TraceRouteRequest> {
    /**
     * All four elements are marked required (false), so input may omit none of them. The names are
     * the keys that keyed formats use.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.TraceRouteRequest", this, 4).also {
        it.addElement("traceRouteInfo", false)
        it.addElement("timestamp", false)
        it.addElement("clientInfo", false)
        it.addElement("target", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Only index 0 comes from the lazily built TraceRouteRequest.childSerializers. The
        // serializers for the other three indices are fixed here.
        val serializers = TraceRouteRequest.childSerializers
        return arrayOf<KSerializer<*>>(
            serializers[0].value,
            LongSerializer,
            ClientInfoSerializer,
            StringSerializer
        )
    }

    override fun deserialize(decoder: Decoder): TraceRouteRequest {
        val input = decoder.beginStructure(descriptor)
        val serializers = TraceRouteRequest.childSerializers
        // Bit n is set when element n was read from the input
        val bitField0: Int
        // These locals are nullable so the keyed branch can leave an element unset until the mask
        // check. timestamp is a Long and relies on the mask alone.
        val traceRouteInfo: List<String>?
        val timestamp: Long
        val clientInfo: ClientInfo?
        val target: String?
        if (input.decodeSequentially()) {
            // The sequential path reads each element at its fixed index with null as the previous
            // value.
            traceRouteInfo = input.decodeSerializableElement(descriptor, 0, serializers[0].value as DeserializationStrategy<List<String>>, null)
            timestamp = input.decodeLongElement(descriptor, 1)
            clientInfo = input.decodeSerializableElement(descriptor, 2, ClientInfoSerializer, null)
            target = input.decodeStringElement(descriptor, 3)
            // 15 sets bits 0 to 3, so the check below always passes on this path.
            bitField0 = 15
        } else {
            // In the keyed path values arrive in any order. Each one stays at null or 0L until its
            // index appears.
            var decodedTraceRouteInfo: List<String>? = null
            var decodedTimestamp: Long = 0L
            var seen: Int = 0
            var decodedClientInfo: ClientInfo? = null
            var decodedTarget: String? = null
            loop@while (true) {
                // An index of -1 ends the loop. Any index other than 0 to 3 throws
                // UnknownFieldException.
                when (val index = input.decodeElementIndex(descriptor)) {
                    -1 -> break@loop
                    0 -> {
                        // If the key repeats, the earlier list is handed back as the old value and
                        // the new result replaces it.
                        decodedTraceRouteInfo = input.decodeSerializableElement(descriptor, index, serializers[index].value as DeserializationStrategy<List<String>>, decodedTraceRouteInfo)
                        seen = seen or 1
                    }
                    1 -> {
                        // The 0L start value never reaches the constructor, because a missing
                        // timestamp leaves bit 1 clear and fails the check.
                        decodedTimestamp = input.decodeLongElement(descriptor, index)
                        seen = seen or 2
                    }
                    2 -> {
                        decodedClientInfo = input.decodeSerializableElement(descriptor, index, ClientInfoSerializer, decodedClientInfo)
                        seen = seen or 4
                    }
                    3 -> {
                        decodedTarget = input.decodeStringElement(descriptor, index)
                        seen = seen or 8
                    }
                    else -> throw kotlinx.serialization.UnknownFieldException(index)
                }
            }
            traceRouteInfo = decodedTraceRouteInfo
            timestamp = decodedTimestamp
            // Example: a body with only traceRouteInfo and timestamp gives seen = 3. Since 3 and
            // 0xF is 3, not 15, the check below throws.
            bitField0 = seen
            clientInfo = decodedClientInfo
            target = decodedTarget
        }
        // The structure is closed before validation, so a missing field is reported only after the
        // whole structure is read.
        input.endStructure(descriptor)
        // The mask tells which elements were read; all four are required.
        if ((bitField0 and 0xF) != 0xF) kotlinx.serialization.internal.throwMissingFieldException(bitField0, 0xF, descriptor)
        // The !! assertions depend on the check above having confirmed all four bits.
        return TraceRouteRequest(traceRouteInfo!!, timestamp, clientInfo!!, target!!)
    }

    /**
     * Writes all four elements in index order with no default check, since none of them is
     * optional. The begin and end calls must stay paired.
     */
    override fun serialize(encoder: Encoder, value: TraceRouteRequest) {
        val output = encoder.beginStructure(descriptor)
        val serializers = TraceRouteRequest.childSerializers
        // This cast is unchecked, so the lazy serializer at index 0 must handle List<String>.
        output.encodeSerializableElement(descriptor, 0, serializers[0].value as SerializationStrategy<List<String>>, value.traceRouteInfo)
        output.encodeLongElement(descriptor, 1, value.timestamp)
        output.encodeSerializableElement(descriptor, 2, ClientInfoSerializer, value.clientInfo)
        output.encodeStringElement(descriptor, 3, value.target)
        output.endStructure(descriptor)
    }
}
