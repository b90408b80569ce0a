/*
 * Converts GpsItem values to and from any kotlinx.serialization format by hand, in the same shape
 * a plugin-generated serializer takes. The descriptor built in init fixes 18 element indices.
 * childSerializers, deserialize and serialize all address elements by those same indices, so the
 * four must change together. Decoding collects each field into a local and records which indices
 * arrived in a bit mask, then checks the required ones before building the GpsItem. Encoding
 * always writes the required fields and leaves out optional ones that hold their default, unless
 * the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object GpsItemSerializer : GeneratedSerializer<GpsItem> {
	/**
	 * Built once in init; formats see the serial name given there, not the Kotlin class name.
	 */
	override val descriptor: PluginGeneratedSerialDescriptor
	
	init {
		// Passing this as the generated serializer lets the descriptor draw element descriptors
		// from childSerializers; 18 must equal the number of addElement calls below.
		val serialDesc = PluginGeneratedSerialDescriptor("tech.solnovia.dto.GpsItem", this, 18)
		// Each addElement call takes the next index from 0 in call order. The second argument
		// marks the element optional, so every element may be absent from the input except adId,
		// latitudeE6, longitudeE6 and timestamp.
		serialDesc.addElement("adId", false)
		serialDesc.addElement("latitudeE6", false)
		serialDesc.addElement("longitudeE6", false)
		serialDesc.addElement("accuracy", true)
		serialDesc.addElement("provider", true)
		serialDesc.addElement("bearing", true)
		serialDesc.addElement("altitude", true)
		serialDesc.addElement("altitudeAccuracy", true)
		serialDesc.addElement("speed", true)
		serialDesc.addElement("speedAccuracy", true)
		serialDesc.addElement("timestamp", false)
		serialDesc.addElement("localId", true)
		serialDesc.addElement("collectionType", true)
		serialDesc.addElement("source", true)
		serialDesc.addElement("course", true)
		serialDesc.addElement("courseAccuracy", true)
		serialDesc.addElement("level", true)
		serialDesc.addElement("precise", true)
		descriptor = serialDesc
	}
	
	/**
	 * Array position equals element index. provider and collectionType use the non-nullable String
	 * serializer although they are optional, because an absent value is filled with an empty
	 * string rather than null.
	 */
	override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
		String.serializer(),
		Int.serializer(),
		Int.serializer(),
		Float.serializer().nullable,
		String.serializer(),
		Float.serializer().nullable,
		Double.serializer().nullable,
		Float.serializer().nullable,
		Float.serializer().nullable,
		Float.serializer().nullable,
		Long.serializer(),
		Long.serializer().nullable,
		String.serializer(),
		Int.serializer().nullable,
		Float.serializer().nullable,
		Float.serializer().nullable,
		Int.serializer().nullable,
		Boolean.serializer().nullable,
	)
	
	/**
	 * Reads one GpsItem. A missing optional element leaves its local null, which becomes null in
	 * the result or, for provider and collectionType, an empty string.
	 */
	override fun deserialize(decoder: Decoder): GpsItem {
		var adId: String? = null
		var latitudeE6: Int? = null
		var longitudeE6: Int? = null
		var accuracy: Float? = null
		var provider: String? = null
		var bearing: Float? = null
		var altitude: Double? = null
		var altitudeAccuracy: Float? = null
		var speed: Float? = null
		var speedAccuracy: Float? = null
		var timestamp: Long? = null
		var localId: Long? = null
		var collectionType: String? = null
		var source: Int? = null
		var course: Float? = null
		var courseAccuracy: Float? = null
		var level: Int? = null
		var precise: Boolean? = null
		// Bit n is set when element n was read; for example, reading only indices 0, 1, 2 and 10
		// gives 0x407.
		var bitMask: Int = 0
		
		val desc = descriptor
		// This beginStructure must be matched by the endStructure call after all elements are
		// read.
		val input: CompositeDecoder = decoder.beginStructure(desc)
		// Formats that answer true promise every element in index order, so each one is read
		// directly and the mask is filled with all 18 bits, 0x3FFFF.
		if (input.decodeSequentially()) {
			adId = input.decodeStringElement(desc, 0)
			latitudeE6 = input.decodeIntElement(desc, 1)
			longitudeE6 = input.decodeIntElement(desc, 2)
			// The current local, still null at this point, is passed as the previous value the
			// decoder may merge with.
			accuracy = input.decodeNullableSerializableElement(desc, 3, Float.serializer(), accuracy)
			provider = input.decodeStringElement(desc, 4)
			bearing = input.decodeNullableSerializableElement(desc, 5, Float.serializer(), bearing)
			altitude = input.decodeNullableSerializableElement(desc, 6, Double.serializer(), altitude)
			altitudeAccuracy = input.decodeNullableSerializableElement(desc, 7, Float.serializer(), altitudeAccuracy)
			speed = input.decodeNullableSerializableElement(desc, 8, Float.serializer(), speed)
			speedAccuracy = input.decodeNullableSerializableElement(desc, 9, Float.serializer(), speedAccuracy)
			timestamp = input.decodeLongElement(desc, 10)
			localId = input.decodeNullableSerializableElement(desc, 11, Long.serializer(), localId)
			collectionType = input.decodeStringElement(desc, 12)
			source = input.decodeNullableSerializableElement(desc, 13, Int.serializer(), source)
			course = input.decodeNullableSerializableElement(desc, 14, Float.serializer(), course)
			courseAccuracy = input.decodeNullableSerializableElement(desc, 15, Float.serializer(), courseAccuracy)
			level = input.decodeNullableSerializableElement(desc, 16, Int.serializer(), level)
			precise = input.decodeNullableSerializableElement(desc, 17, Boolean.serializer(), precise)
			bitMask = 0x0003FFFF
		} else {
			var done = false
			while (!done) {
				// Returns the index of the next element as it appears in the input, in any order,
				// or -1 once the structure ends.
				val index = input.decodeElementIndex(desc)
				// An index outside 0..17 from the decoder ends decoding with
				// UnknownFieldException.
				when (index) {
					-1 -> done = true
					0 -> {
						// A repeated key is read again and overwrites the earlier value; its bit
						// is already set, so the mask is unchanged.
						adId = input.decodeStringElement(desc, 0)
						bitMask = bitMask or 0x00000001
					}
					1 -> {
						latitudeE6 = input.decodeIntElement(desc, 1)
						bitMask = bitMask or 0x00000002
					}
					2 -> {
						longitudeE6 = input.decodeIntElement(desc, 2)
						bitMask = bitMask or 0x00000004
					}
					3 -> {
						accuracy = input.decodeNullableSerializableElement(desc, 3, Float.serializer(), accuracy)
						bitMask = bitMask or 0x00000008
					}
					4 -> {
						provider = input.decodeStringElement(desc, 4)
						bitMask = bitMask or 0x00000010
					}
					5 -> {
						bearing = input.decodeNullableSerializableElement(desc, 5, Float.serializer(), bearing)
						bitMask = bitMask or 0x00000020
					}
					6 -> {
						altitude = input.decodeNullableSerializableElement(desc, 6, Double.serializer(), altitude)
						bitMask = bitMask or 0x00000040
					}
					7 -> {
						altitudeAccuracy = input.decodeNullableSerializableElement(desc, 7, Float.serializer(), altitudeAccuracy)
						bitMask = bitMask or 0x00000080
					}
					8 -> {
						speed = input.decodeNullableSerializableElement(desc, 8, Float.serializer(), speed)
						bitMask = bitMask or 0x00000100
					}
					9 -> {
						speedAccuracy = input.decodeNullableSerializableElement(desc, 9, Float.serializer(), speedAccuracy)
						bitMask = bitMask or 0x00000200
					}
					10 -> {
						timestamp = input.decodeLongElement(desc, 10)
						bitMask = bitMask or 0x00000400
					}
					11 -> {
						localId = input.decodeNullableSerializableElement(desc, 11, Long.serializer(), localId)
						bitMask = bitMask or 0x00000800
					}
					12 -> {
						collectionType = input.decodeStringElement(desc, 12)
						bitMask = bitMask or 0x00001000
					}
					13 -> {
						source = input.decodeNullableSerializableElement(desc, 13, Int.serializer(), source)
						bitMask = bitMask or 0x00002000
					}
					14 -> {
						course = input.decodeNullableSerializableElement(desc, 14, Float.serializer(), course)
						bitMask = bitMask or 0x00004000
					}
					15 -> {
						courseAccuracy = input.decodeNullableSerializableElement(desc, 15, Float.serializer(), courseAccuracy)
						bitMask = bitMask or 0x00008000
					}
					16 -> {
						level = input.decodeNullableSerializableElement(desc, 16, Int.serializer(), level)
						bitMask = bitMask or 0x00010000
					}
					17 -> {
						precise = input.decodeNullableSerializableElement(desc, 17, Boolean.serializer(), precise)
						bitMask = bitMask or 0x00020000
					}
					else -> throw UnknownFieldException(index)
				}
			}
		}
		// The structure is ended before the required check, so a missing field is reported only
		// after all input of this object has been consumed.
		input.endStructure(desc)
		// adId, latitudeE6, longitudeE6 and timestamp are required
		if ((bitMask and 0x00000407) != 0x00000407) {
			// Example: input without timestamp leaves bit 0x400 clear, so bitMask and 0x407 gives
			// 0x007 rather than 0x407, and this call throws, naming the absent elements from desc.
			throwMissingFieldException(bitMask, 0x00000407, desc)
		}
		// The mask check above guarantees the four !! operands were assigned. Those elements are
		// read with non-nullable decoders, so none of them can hold a decoded null.
		return GpsItem(
			adId = adId!!,
			latitudeE6 = latitudeE6!!,
			longitudeE6 = longitudeE6!!,
			accuracy = accuracy,
			provider = provider ?: "",
			bearing = bearing,
			altitude = altitude,
			altitudeAccuracy = altitudeAccuracy,
			speed = speed,
			speedAccuracy = speedAccuracy,
			timestamp = timestamp!!,
			localId = localId,
			collectionType = collectionType ?: "",
			source = source,
			course = course,
			courseAccuracy = courseAccuracy,
			level = level,
			precise = precise
		)
	}
	
	/**
	 * Writes elements in index order; the required indices 0, 1, 2 and 10 are written
	 * unconditionally.
	 */
	override fun serialize(encoder: Encoder, value: GpsItem) {
		val target = encoder.beginStructure(descriptor)
		target.encodeStringElement(descriptor, 0, (value).adId)
		target.encodeIntElement(descriptor, 1, (value).latitudeE6)
		target.encodeIntElement(descriptor, 2, (value).longitudeE6)
		// An optional element is written when the format asks to encode defaults or when the value
		// differs from its default, here null. For example, accuracy = 3.5f is written, while
		// accuracy = null is omitted unless defaults are encoded.
		if (target.shouldEncodeElementDefault(descriptor, 3) || (value).accuracy != null) {
			target.encodeNullableSerializableElement(descriptor, 3, Float.serializer(), (value).accuracy)
		}
		// The default for provider is the empty string, matching what deserialize fills in when
		// the element is absent, so omitting it decodes back to the same value.
		if (target.shouldEncodeElementDefault(descriptor, 4) || (value).provider != "") {
			target.encodeStringElement(descriptor, 4, (value).provider)
		}
		if (target.shouldEncodeElementDefault(descriptor, 5) || (value).bearing != null) {
			target.encodeNullableSerializableElement(descriptor, 5, Float.serializer(), (value).bearing)
		}
		if (target.shouldEncodeElementDefault(descriptor, 6) || (value).altitude != null) {
			target.encodeNullableSerializableElement(descriptor, 6, Double.serializer(), (value).altitude)
		}
		if (target.shouldEncodeElementDefault(descriptor, 7) || (value).altitudeAccuracy != null) {
			target.encodeNullableSerializableElement(descriptor, 7, Float.serializer(), (value).altitudeAccuracy)
		}
		if (target.shouldEncodeElementDefault(descriptor, 8) || (value).speed != null) {
			target.encodeNullableSerializableElement(descriptor, 8, Float.serializer(), (value).speed)
		}
		if (target.shouldEncodeElementDefault(descriptor, 9) || (value).speedAccuracy != null) {
			target.encodeNullableSerializableElement(descriptor, 9, Float.serializer(), (value).speedAccuracy)
		}
		target.encodeLongElement(descriptor, 10, (value).timestamp)
		if (target.shouldEncodeElementDefault(descriptor, 11) || (value).localId != null) {
			target.encodeNullableSerializableElement(descriptor, 11, Long.serializer(), (value).localId)
		}
		// The same rule as for provider applies: an empty collectionType is left out of the output
		// unless defaults are encoded.
		if (target.shouldEncodeElementDefault(descriptor, 12) || (value).collectionType != "") {
			target.encodeStringElement(descriptor, 12, (value).collectionType)
		}
		if (target.shouldEncodeElementDefault(descriptor, 13) || (value).source != null) {
			target.encodeNullableSerializableElement(descriptor, 13, Int.serializer(), (value).source)
		}
		if (target.shouldEncodeElementDefault(descriptor, 14) || (value).course != null) {
			target.encodeNullableSerializableElement(descriptor, 14, Float.serializer(), (value).course)
		}
		if (target.shouldEncodeElementDefault(descriptor, 15) || (value).courseAccuracy != null) {
			target.encodeNullableSerializableElement(descriptor, 15, Float.serializer(), (value).courseAccuracy)
		}
		if (target.shouldEncodeElementDefault(descriptor, 16) || (value).level != null) {
			target.encodeNullableSerializableElement(descriptor, 16, Int.serializer(), (value).level)
		}
		if (target.shouldEncodeElementDefault(descriptor, 17) || (value).precise != null) {
			target.encodeNullableSerializableElement(descriptor, 17, Boolean.serializer(), (value).precise)
		}
		// Closes the structure opened above; every element write must happen before this call.
		target.endStructure(descriptor)
	}
}
