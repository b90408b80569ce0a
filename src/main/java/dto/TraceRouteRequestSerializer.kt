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

/**
 * Serializer for TraceRouteRequest. All four elements are required and must keep the same index
 * order here, in childSerializers and in the constructor call.
 */
@OptIn(InternalSerializationApi::class)
object TraceRouteRequestSerializer : GeneratedSerializer<TraceRouteRequest> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.TraceRouteRequest", this, 4).also {
        it.addElement("traceRouteInfo", false)
        it.addElement("timestamp", false)
        it.addElement("clientInfo", false)
        it.addElement("target", false)
    }

    /**
     * Only slot 0 comes from TraceRouteRequest.childSerializers; the other entries are fixed here.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val typeParamsSerializers = TraceRouteRequest.childSerializers
        val result = arrayOf<KSerializer<*>>(
            typeParamsSerializers[0]!!.value,
            LongSerializer,
            ClientInfoSerializer,
            StringSerializer
        )
        return result
    }

    override fun deserialize(decoder: Decoder): TraceRouteRequest {
        val it = decoder.beginStructure(descriptor)
        val typeParams = TraceRouteRequest.childSerializers
        // Bit n is set when element n was read from the input
        val bitField0: Int
        val traceRouteInfo: List<String>?
        val timestamp: Long
        val clientInfo: ClientInfo?
        val target: String?
        if (it.decodeSequentially()) {
            // Sequential mode yields all four elements in order, so each counts as present.
            traceRouteInfo = it.decodeSerializableElement(descriptor, 0, typeParams[0]!!.value as DeserializationStrategy<List<String>>, null)
            timestamp = it.decodeLongElement(descriptor, 1)
            clientInfo = it.decodeSerializableElement(descriptor, 2, ClientInfoSerializer, null)
            target = it.decodeStringElement(descriptor, 3)
            // 15 is 2^4 - 1, which sets bits 0 through 3.
            bitField0 = 15
        } else {
            var decodedTraceRouteInfo: List<String>? = null
            // A missing timestamp stays 0 and missing objects stay null. Only seen separates an
            // absent key from a real value.
            var decodedTimestamp: Long = 0L
            var seen: Int = 0
            var decodedClientInfo: ClientInfo? = null
            var decodedTarget: String? = null
            loop@while (true) {
                // -1 ends the object, and indices above 3 throw. Each element's bit is OR-ed in
                // after it is read, so timestamp and target give 2 or 8 = 10.
                when (val index = it.decodeElementIndex(descriptor)) {
                    -1 -> break@loop
                    0 -> {
                        decodedTraceRouteInfo = it.decodeSerializableElement(descriptor, index, typeParams[index]!!.value as DeserializationStrategy<List<String>>, decodedTraceRouteInfo)
                        seen = seen or 1
                    }
                    1 -> {
                        decodedTimestamp = it.decodeLongElement(descriptor, index)
                        seen = seen or 2
                    }
                    2 -> {
                        decodedClientInfo = it.decodeSerializableElement(descriptor, index, ClientInfoSerializer, decodedClientInfo)
                        seen = seen or 4
                    }
                    3 -> {
                        decodedTarget = it.decodeStringElement(descriptor, index)
                        seen = seen or 8
                    }
                    else -> throw kotlinx.serialization.UnknownFieldException(index)
                }
            }
            traceRouteInfo = decodedTraceRouteInfo
            timestamp = decodedTimestamp
            bitField0 = seen
            clientInfo = decodedClientInfo
            target = decodedTarget
        }
        it.endStructure(descriptor)
        // The mask tells which elements were read; all four are required.
        if ((bitField0 and 0xF) != 0xF) kotlinx.serialization.internal.throwMissingFieldException(bitField0, 0xF, descriptor)
        return TraceRouteRequest(traceRouteInfo!!, timestamp, clientInfo!!, target!!)
    }

    override fun serialize(encoder: Encoder, value: TraceRouteRequest) {
        val it = encoder.beginStructure(descriptor)
        val typeParams = TraceRouteRequest.childSerializers
        val traceRouteInfo = value.traceRouteInfo
        it.encodeSerializableElement(descriptor, 0, typeParams[0]!!.value as SerializationStrategy<List<String>>, traceRouteInfo)
        val timestamp = value.timestamp
        it.encodeLongElement(descriptor, 1, timestamp)
        val clientInfo = value.clientInfo
        it.encodeSerializableElement(descriptor, 2, ClientInfoSerializer, clientInfo)
        val target = value.target
        it.encodeStringElement(descriptor, 3, target)
        it.endStructure(descriptor)
    }
}
