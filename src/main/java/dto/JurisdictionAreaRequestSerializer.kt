/*
 * Encodes and decodes JurisdictionAreaRequest as two required elements: clientInfo at index 0 via
 * ClientInfoSerializer, and gpsItems at index 1 via the serializer stored at
 * JurisdictionAreaRequest.serializers[1]. Decoding records each element in a bit mask, 1 for
 * clientInfo and 2 for gpsItems. After endStructure it requires the mask to equal 3. Encoding
 * writes both elements in index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package dto

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object JurisdictionAreaRequestSerializer : GeneratedSerializer<JurisdictionAreaRequest> {
	override val descriptor: SerialDescriptor =
			PluginGeneratedSerialDescriptor("tech.solnovia.dto.JurisdictionAreaRequest", this, 2).apply {
				addElement("clientInfo", false)
				addElement("gpsItems", false)
			}

	/**
	 * Order matches the descriptor indices. The gpsItems entry is read from the companion array,
	 * so encoding, decoding and this list use the same lazy value.
	 */
	override fun childSerializers(): Array<KSerializer<*>> = arrayOf(ClientInfoSerializer,
			JurisdictionAreaRequest.serializers[1].value)

	override fun deserialize(decoder: Decoder): JurisdictionAreaRequest {
		val struct = decoder.beginStructure(descriptor)
		val serializers = JurisdictionAreaRequest.serializers

		val sequential = struct.decodeSequentially()
		var clientInfo: ClientInfo? = null
		var gpsItems: List<GpsItem>? = null

		var bitMask = 0
		mainLoop@
		while (true) {
			val index = if (sequential) {
				// in sequential mode the mask of the fields read so far selects the next index
				when (bitMask) {
					0 -> 0
					// Mask 1 means clientInfo is in, so gpsItems comes next. Mask 3 falls through
					// to DECODE_DONE.
					1 -> 1
					else -> CompositeDecoder.DECODE_DONE
				}
			} else {
				struct.decodeElementIndex(descriptor)
			}

			when (index) {
				0 -> {
					clientInfo = struct.decodeSerializableElement(descriptor, index, ClientInfoSerializer, clientInfo)
					bitMask = bitMask or 1
				}
				1 -> {
					// The array entry is untyped, so it is cast to a List<GpsItem> strategy. The
					// cast must match what index 1 of that array holds.
					gpsItems = struct.decodeSerializableElement(descriptor, index, serializers[1].value as DeserializationStrategy<List<GpsItem>>, gpsItems)
					bitMask = bitMask or 2
				}
				CompositeDecoder.DECODE_DONE -> break@mainLoop
				else -> throw UnknownFieldException(index)
			}
		}

		struct.endStructure(descriptor)

		// Example: if only clientInfo was read, the mask is 1, and 1 and 3 is 1, not 3, so
		// gpsItems is reported as missing.
		if ((bitMask and 0x3) != 0x3) kotlinx.serialization.internal.throwMissingFieldException(bitMask, 0x3, descriptor)
		return JurisdictionAreaRequest(clientInfo!!, gpsItems!!)
	}

	override fun serialize(encoder: Encoder, value: JurisdictionAreaRequest) {
		val output = encoder.beginStructure(descriptor)
		val serializers = JurisdictionAreaRequest.serializers

		output.encodeSerializableElement(descriptor, 0, ClientInfoSerializer, value.clientInfo)
		output.encodeSerializableElement(descriptor, 1, serializers[1].value as SerializationStrategy<List<GpsItem>>, value.gpsItems)
		output.endStructure(descriptor)
	}
}
