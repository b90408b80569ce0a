/*
 * Encodes and decodes CommonRequest as a structure with one required element, clientInfo, which is
 * handled by ClientInfoSerializer. Decoding walks element indices and sets bit 1 in a mask when
 * clientInfo arrives. It fails if that bit is still clear at the end. The file-wide suppression
 * permits calling library-internal helpers such as throwMissingFieldException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object CommonRequestSerializer : GeneratedSerializer<CommonRequest> {
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("tech.solnovia.dto.CommonRequest", this, 1).apply {
			// false marks clientInfo as not optional, so the descriptor reports it as required.
			addElement("clientInfo", false)
		}

	override fun childSerializers(): Array<KSerializer<*>> = arrayOf(ClientInfoSerializer)

	override fun deserialize(decoder: Decoder): CommonRequest {
		val struct = decoder.beginStructure(descriptor)

		// When the format promises elements in declaration order, indices are derived from the
		// mask instead of read: mask 0 yields index 0, and any other mask ends the loop.
		val sequential = struct.decodeSequentially()
		var clientInfo: ClientInfo? = null

		var bitMask = 0
		mainLoop@
		while (true) {
			val index = if (sequential) {
				when (bitMask) {
					0 -> 0
					else -> CompositeDecoder.DECODE_DONE
				}
			} else {
				struct.decodeElementIndex(descriptor)
			}

			when (index) {
				0 -> {
					clientInfo = struct.decodeSerializableElement(descriptor, index, ClientInfoSerializer, clientInfo)
					// A repeated clientInfo key is decoded again, and OR-ing keeps the mask at 1.
					bitMask = bitMask or 1
				}
				CompositeDecoder.DECODE_DONE -> break@mainLoop
				else -> throw UnknownFieldException(index)
			}
		}

		struct.endStructure(descriptor)

		// clientInfo is required
		if ((bitMask and 1) != 1) throwMissingFieldException(bitMask, 1, descriptor)
		// Bit 1 being set means clientInfo was assigned, so the !! cannot fail.
		return CommonRequest(clientInfo!!)
	}

	override fun serialize(encoder: Encoder, value: CommonRequest) {
		val output = encoder.beginStructure(descriptor)

		// Index 0 must match the position given to addElement in the descriptor.
		output.encodeSerializableElement(descriptor, 0, ClientInfoSerializer, value.clientInfo)
		output.endStructure(descriptor)
	}
}
