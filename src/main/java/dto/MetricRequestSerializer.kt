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
	/**
	 * Element order fixes the indexes 0 to 2 used by deserialize, serialize and childSerializers.
	 */
	override val descriptor: SerialDescriptor =
			PluginGeneratedSerialDescriptor("tech.solnovia.dto.MetricRequest", this, 3).apply {
				addElement("checkRequestId", false)
				addElement("clientInfo", false)
				addElement("metrics", false)
			}

	override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(),
			ClientInfoSerializer,
			MetricRequest.serializers[2].value as KSerializer<*>)

	override fun deserialize(decoder: Decoder): MetricRequest {
		val struct = decoder.beginStructure(descriptor)
		val serializers = MetricRequest.serializers

		// When the format promises declared order, indexes come from the mask instead of
		// decodeElementIndex.
		val startFrom0 = struct.decodeSequentially()
		var field1: String? = null
		var field2: ClientInfo? = null
		var field3: List<Metric>? = null

		var fieldNumber = 0
		mainLoop@
		while (true) {
			val index = if (startFrom0) {
				// in sequential mode the mask of the fields read so far selects the next index
				when (fieldNumber) {
					0 -> 0
					1 -> 1
					// After index 0 the mask is 1, after index 1 it is 3, and after index 2 it is
					// 7, which ends the loop.
					3 -> 2
					else -> CompositeDecoder.DECODE_DONE
				}
			} else {
				struct.decodeElementIndex(descriptor)
			}

			// Any index other than 0 to 2 or DECODE_DONE throws UnknownFieldException.
			when (index) {
				0 -> {
					field1 = struct.decodeStringElement(descriptor, index)
					fieldNumber = fieldNumber or 1
				}
				1 -> {
					// The earlier value is passed back, so a repeated key is decoded with the
					// prior value available.
					field2 = struct.decodeSerializableElement(descriptor, index, ClientInfoSerializer, field2)
					fieldNumber = fieldNumber or 2
				}
				2 -> {
					field3 = struct.decodeSerializableElement(descriptor, index, serializers[2].value as DeserializationStrategy<List<Metric>>, field3)
					fieldNumber = fieldNumber or 4
				}
				CompositeDecoder.DECODE_DONE -> break@mainLoop
				else -> throw UnknownFieldException(index)
			}
		}

		struct.endStructure(descriptor)

		// Fields never read are still null here; the mask records which ones were read.
		if ((fieldNumber and 0x7) != 0x7) kotlinx.serialization.internal.throwMissingFieldException(fieldNumber, 0x7, descriptor)
		return MetricRequest(field1!!, field2!!, field3!!)
	}

	override fun serialize(encoder: Encoder, value: MetricRequest) {
		val output = encoder.beginStructure(descriptor)
		val serializers = MetricRequest.serializers

		output.encodeStringElement(descriptor, 0, value.checkRequestId)
		output.encodeSerializableElement(descriptor, 1, ClientInfoSerializer, value.clientInfo)
		output.encodeSerializableElement(descriptor, 2, serializers[2].value as SerializationStrategy<List<Metric>>, value.metrics)
		output.endStructure(descriptor)
	}
}
