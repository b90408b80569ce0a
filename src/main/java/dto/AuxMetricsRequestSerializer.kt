/*
 * Encodes and decodes AuxMetricsRequest as a four-element structure of types, values, timestamps
 * and clientInfo, and all four are required. The three list elements use the serializers at
 * indices 0–2 of AuxMetricsRequest.lazySerializers, and clientInfo uses ClientInfoSerializer, in
 * childSerializers, deserialize and serialize alike. Decoding either reads the elements in order,
 * when the decoder allows that, or loops over element indices. In both cases it then checks a
 * bitmask of seen elements before building the object. Encoding writes all four elements in index
 * order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package dto

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
public object AuxMetricsRequestSerializer : GeneratedSerializer<AuxMetricsRequest> {
  /**
   * The order of the addElement calls fixes the indices 0–3 that every encode and decode call
   * below uses, and the count 4 matches the four calls. Every element is marked non-optional.
   */
  public override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("tech.solnovia.dto.AuxMetricsRequest", this, 4).apply {
    addElement("types", false)
    addElement("values", false)
    addElement("timestamps", false)
    addElement("clientInfo", false)
  }

  /**
   * The lazy entries are forced here with .value, and their positions line up with the
   * descriptor's element order, with ClientInfoSerializer filling index 3.
   */
  public override fun childSerializers(): Array<KSerializer<*>> {
    val serializers = AuxMetricsRequest.lazySerializers
    return arrayOf(serializers[0].value, serializers[1].value,
        serializers[2].value, ClientInfoSerializer)
  }

  public override fun deserialize(decoder: Decoder): AuxMetricsRequest {
    var types: List<*>?
    var values: List<*>?
    var timestamps: List<*>?
    var clientInfo: ClientInfo?
    // each decoded element sets its bit in seen
    var seen: Int
    val desc = this.descriptor
    val composite = decoder.beginStructure(desc)
    val serializers = AuxMetricsRequest.lazySerializers
    // When this is true, the format promises the elements arrive in index order with none missing.
    // Each one is decoded once with a null previous value, and seen is set straight to 15, which
    // is bits 1, 2, 4 and 8.
    val sequential = composite.decodeSequentially()
    if (sequential) {
      types = composite.decodeSerializableElement(desc, 0,
          serializers[0].value as DeserializationStrategy<List<*>>, null)
      values = composite.decodeSerializableElement(desc, 1,
          serializers[1].value as DeserializationStrategy<List<*>>, null)
      timestamps = composite.decodeSerializableElement(desc, 2,
          serializers[2].value as DeserializationStrategy<List<*>>, null)
      clientInfo = composite.decodeSerializableElement(desc, 3, ClientInfoSerializer, null)
      seen = 15
    } else {
      var reading = true
      seen = 0
      types = null
      values = null
      timestamps = null
      clientInfo = null
      // -1 ends the loop, and an index outside 0..3 throws UnknownFieldException. A missing
      // element leaves its variable null and its bit clear, and the mask is checked before construction.
      while (reading) {
        val index = composite.decodeElementIndex(desc)
        when(index) {
          -1 -> {
            reading = false
          }
          0 -> {
            // For a repeated index, the value decoded so far is passed as the previous value
            // instead of null.
            types = composite.decodeSerializableElement(desc, 0,
                serializers[0].value as DeserializationStrategy<List<*>>, types)
            seen = seen or 1
          }
          1 -> {
            values = composite.decodeSerializableElement(desc, 1,
                serializers[1].value as DeserializationStrategy<List<*>>, values)
            seen = seen or 2
          }
          2 -> {
            timestamps = composite.decodeSerializableElement(desc, 2,
                serializers[2].value as DeserializationStrategy<List<*>>, timestamps)
            seen = seen or 4
          }
          3 -> {
            clientInfo = composite.decodeSerializableElement(desc, 3, ClientInfoSerializer, clientInfo)
            seen = seen or 8
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    composite.endStructure(desc)
    // The 0xF mask needs all four bits. For example, seen = 11 (types, values and clientInfo)
    // fails because bit 4 for timestamps is clear, and the call throws with seen, the required
    // mask and desc.
    if ((seen and 0xF) != 0xF) kotlinx.serialization.internal.throwMissingFieldException(seen, 0xF, desc)
    // The unchecked list casts and clientInfo!! rely on the mask check above having passed.
    return AuxMetricsRequest(types as List<String>, values as List<String>, timestamps as List<Long>, clientInfo!!)
  }

  /**
   * All four elements are written unconditionally in descriptor order, because none of them is
   * marked optional.
   */
  public override fun serialize(encoder: Encoder, value: AuxMetricsRequest) {
    val desc = this.descriptor
    val composite = encoder.beginStructure(desc)
    val serializers = AuxMetricsRequest.lazySerializers
    composite.encodeSerializableElement(desc, 0,
        serializers[0].value as SerializationStrategy<List<*>>, value.types)
    composite.encodeSerializableElement(desc, 1,
        serializers[1].value as SerializationStrategy<List<*>>, value.values)
    composite.encodeSerializableElement(desc, 2,
        serializers[2].value as SerializationStrategy<List<*>>, value.timestamps)
    composite.encodeSerializableElement(desc, 3, ClientInfoSerializer, value.clientInfo)
    composite.endStructure(desc)
  }
}
