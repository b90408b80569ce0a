/*
 * Converts AudioSessionInfo to and from any kotlinx.serialization format through a four-element
 * descriptor: mode and category are required but nullable strings, and inputs and outputs are
 * optional string lists. serialize writes the elements in descriptor order. deserialize reads them
 * either in one fixed pass or by index, records each element it sees in a bitmask, and checks that
 * mask before building the object. Element indices 0 to 3 must stay the same across the
 * descriptor, childSerializers, serialize and deserialize.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package dto

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
public object AudioSessionInfoSerializer : GeneratedSerializer<AudioSessionInfo> {
  /**
   * Element order fixes each index used below. The false flag marks mode and category as required,
   * so a missing key fails decoding even though null is a legal value for both.
   */
  public override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("tech.solnovia.dto.AudioSessionInfo",
      AudioSessionInfoSerializer, 4).apply {
        addElement("mode", false)
        addElement("category", false)
        addElement("inputs", true)
        addElement("outputs", true)
      }

  /**
   * Serializers are listed in descriptor index order. Slots 2 and 3 are resolved from
   * AudioSessionInfo.lazyChildSerializers, the same list serializers that serialize and
   * deserialize use.
   */
  public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
      String.serializer().nullable, String.serializer().nullable,
      AudioSessionInfo.lazyChildSerializers[2].value,
      AudioSessionInfo.lazyChildSerializers[3].value)

  @Suppress("UNCHECKED_CAST")
  public override fun serialize(encoder: Encoder, value: AudioSessionInfo): Unit {
    // The element writes between beginStructure and endStructure go through structEncoder, not the
    // outer encoder.
    val structEncoder = encoder.beginStructure(descriptor)
    // mode and category are written even when null, so the output always carries both required
    // keys.
    structEncoder.encodeNullableSerializableElement(descriptor, 0, String.serializer(),
        value.mode)
    structEncoder.encodeNullableSerializableElement(descriptor, 1, String.serializer(),
        value.category)
    // An empty inputs list is left out unless the encoder asks for defaults; decoding turns an
    // absent list back into emptyList, so a round trip gives an equal value.
    if (structEncoder.shouldEncodeElementDefault(descriptor, 2) || value.inputs != emptyList<String>())
        structEncoder.encodeSerializableElement(descriptor, 2,
        AudioSessionInfo.lazyChildSerializers[2].value as SerializationStrategy<List<String>>,
        value.inputs)
    if (structEncoder.shouldEncodeElementDefault(descriptor, 3) || value.outputs !=
        emptyList<String>()) structEncoder.encodeSerializableElement(descriptor, 3,
        AudioSessionInfo.lazyChildSerializers[3].value as SerializationStrategy<List<String>>,
        value.outputs)
    structEncoder.endStructure(descriptor)
  }

  @Suppress("UNCHECKED_CAST")
  public override fun deserialize(decoder: Decoder): AudioSessionInfo {
    var mode: String? = null
    var category: String? = null
    var inputs: List<String>? = null
    var outputs: List<String>? = null
    // Bit n is set once element n has been read
    var bitMask0 = 0
    val structDecoder = decoder.beginStructure(descriptor)
    // In sequential mode the decoder supplies every element in index order, so all four are read
    // without asking for indices, and bitMask0 becomes 15, which is bits 0 through 3.
    if (structDecoder.decodeSequentially()) {
      mode = structDecoder.decodeNullableSerializableElement(descriptor, 0,
          String.serializer(), mode)
      category = structDecoder.decodeNullableSerializableElement(descriptor, 1,
          String.serializer(), category)
      inputs = structDecoder.decodeSerializableElement(descriptor, 2,
          AudioSessionInfo.lazyChildSerializers[2].value as DeserializationStrategy<List<String>>,
          inputs)
      outputs = structDecoder.decodeSerializableElement(descriptor, 3,
          AudioSessionInfo.lazyChildSerializers[3].value as DeserializationStrategy<List<String>>,
          outputs)
      bitMask0 = 15
    }
    else {
      loop@ while (true) {
        // An index of -1 ends the object, and any index outside 0..3 throws UnknownFieldException.
        // A repeated element overwrites the earlier value, and the current local is passed in as
        // the previous value.
        when (val index = structDecoder.decodeElementIndex(descriptor)) {
          -1 -> break@loop
          0 -> {
            mode = structDecoder.decodeNullableSerializableElement(descriptor, 0,
                String.serializer(), mode)
            bitMask0 = bitMask0 or 1
          }
          1 -> {
            category = structDecoder.decodeNullableSerializableElement(descriptor, 1,
                String.serializer(), category)
            bitMask0 = bitMask0 or 2
          }
          2 -> {
            inputs = structDecoder.decodeSerializableElement(descriptor, 2,
                AudioSessionInfo.lazyChildSerializers[2].value as DeserializationStrategy<List<String>>,
                inputs)
            bitMask0 = bitMask0 or 4
          }
          3 -> {
            outputs = structDecoder.decodeSerializableElement(descriptor, 3,
                AudioSessionInfo.lazyChildSerializers[3].value as DeserializationStrategy<List<String>>,
                outputs)
            bitMask0 = bitMask0 or 8
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    structDecoder.endStructure(descriptor)
    // An absent element leaves its local null and its bit clear; an absent list takes its default.
    if ((bitMask0 and 0x3) != 0x3) kotlinx.serialization.internal.throwMissingFieldException(bitMask0, 0x3, descriptor)
    // Reaching here means bits 0 and 1 (mask 0x3) are both set. For example, input holding only
    // category gives bitMask0 = 2, and 2 and 3 is 2, so the check above throws and reports mode as
    // missing.
    return AudioSessionInfo(mode, category, inputs ?: emptyList(), outputs ?: emptyList())
  }
}
