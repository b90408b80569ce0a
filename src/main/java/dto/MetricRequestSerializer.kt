/*
 * Encodes and decodes MetricRequest as three required elements: checkRequestId as a plain string
 * at index 0, clientInfo via ClientInfoSerializer at index 1, and metrics at index 2 via the
 * serializer in MetricRequest.serializers[2]. Decoding sets bits 1, 2 and 4 in a mask as each
 * element arrives. After endStructure it demands the full mask 7. Encoding writes the three
 * elements in index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package dto

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object MetricRequestSerializer : GeneratedSerializer<MetricRequest> {
	override val descriptor: SerialDescriptor =
			PluginGeneratedSerialDescriptor("tech.solnovia.dto.MetricRequest", this, 3).apply {
				addElement("checkRequestId", false)
				addElement("clientInfo", false)
				addElement("metrics", false)
			}

	/**
	 * Entries line up with descriptor indices 0, 1 and 2.
	 */
	override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(),
			ClientInfoSerializer,
			MetricRequest.serializers[2].value)

	override fun deserialize(decoder: Decoder): MetricRequest {
		val struct = decoder.beginStructure(descriptor)
		val serializers = MetricRequest.serializers

		val sequential = struct.decodeSequentially()
		var checkRequestId: String? = null
		var clientInfo: ClientInfo? = null
		var metrics: List<MetricItem>? = null

		var bitMask = 0
		mainLoop@
		while (true) {
			val index = if (sequential) {
				// in sequential mode the mask of the fields read so far selects the next index
				when (bitMask) {
					0 -> 0
					1 -> 1
					// Mask 3 means checkRequestId and clientInfo are done, so metrics is read
					// next. After that the mask is 7 and the loop ends.
					3 -> 2
					else -> CompositeDecoder.DECODE_DONE
				}
			} else {
				struct.decodeElementIndex(descriptor)
			}

			when (index) {
				0 -> {
					// Strings use the primitive element call, so no serializer or previous value
					// is passed.
					checkRequestId = struct.decodeStringElement(descriptor, index)
					bitMask = bitMask or 1
				}
				1 -> {
					clientInfo = struct.decodeSerializableElement(descriptor, index, ClientInfoSerializer, clientInfo)
					bitMask = bitMask or 2
				}
				2 -> {
					// The untyped array entry is cast to a List<MetricItem> strategy, which must
					// match index 2 of MetricRequest.serializers.
					metrics = struct.decodeSerializableElement(descriptor, index, serializers[2].value as DeserializationStrategy<List<MetricItem>>, metrics)
					bitMask = bitMask or 4
				}
				CompositeDecoder.DECODE_DONE -> break@mainLoop
				else -> throw UnknownFieldException(index)
			}
		}

		struct.endStructure(descriptor)

		// Example: with checkRequestId and clientInfo present but metrics absent, the mask is 3,
		// and 3 and 7 is 3, so metrics is reported missing.
		if ((bitMask and 0x7) != 0x7) kotlinx.serialization.internal.throwMissingFieldException(bitMask, 0x7, descriptor)
		// Once the mask check passes every bit is set, so none of the three !! can fail.
		return MetricRequest(checkRequestId!!, clientInfo!!, metrics!!)
	}

	override fun serialize(encoder: Encoder, value: MetricRequest) {
		val output = encoder.beginStructure(descriptor)
		val serializers = MetricRequest.serializers

		output.encodeStringElement(descriptor, 0, value.checkRequestId)
		output.encodeSerializableElement(descriptor, 1, ClientInfoSerializer, value.clientInfo)
		output.encodeSerializableElement(descriptor, 2, serializers[2].value as SerializationStrategy<List<MetricItem>>, value.metrics)
		output.endStructure(descriptor)
	}
}
