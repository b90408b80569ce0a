/*
 * Encodes and decodes MetricItem as metric, value and timestamp, where the first two are required
 * and timestamp is optional. The metric element uses the serializer at index 0 of
 * MetricItem.childSerializers, while value and timestamp are primitive longs read and written
 * directly. Decoding checks only the bits for metric and value in its seen mask, and substitutes
 * the current time when timestamp is absent. Encoding may leave timestamp out of the output.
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
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
public object MetricItemSerializer : GeneratedSerializer<MetricItem> {
  /**
   * Only timestamp is flagged as optional, which matches the 0x3 mask in deserialize.
   */
  public override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("tech.solnovia.dto.MetricItem", this, 3).apply {
    addElement("metric", false)
    addElement("value", false)
    addElement("timestamp", true)
  }

  /**
   * Indices 1 and 2 share one Long serializer instance.
   */
  public override fun childSerializers(): Array<KSerializer<*>> {
    val serializers = MetricItem.childSerializers
    val longSerializer = Long.serializer()
    return arrayOf(serializers[0].value, longSerializer, longSerializer)
  }

  public override fun deserialize(decoder: Decoder): MetricItem {
    var metric: MetricType?
    var metricValue: Long
    var timestamp: Long
    // each decoded element sets its bit in seen
    var seen: Int
    val desc = this.descriptor
    val composite = decoder.beginStructure(desc)
    val serializers = MetricItem.childSerializers
    val sequential = composite.decodeSequentially()
    // Sequential mode reads all three elements, so the timestamp comes from the input and seen is
    // 7.
    if (sequential) {
      metric = composite.decodeSerializableElement(desc, 0,
          serializers[0].value as DeserializationStrategy<MetricType>, null)
      metricValue = composite.decodeLongElement(desc, 1)
      timestamp = composite.decodeLongElement(desc, 2)
      seen = 7
    } else {
      var reading = true
      seen = 0
      metric = null
      // The zeros only fill the primitive longs. A missing value or timestamp leaves bit 2 or 4
      // clear in seen; a missing timestamp then takes the current time.
      metricValue = 0
      timestamp = 0
      while (reading) {
        val index = composite.decodeElementIndex(desc)
        when(index) {
          -1 -> {
            reading = false
          }
          0 -> {
            metric = composite.decodeSerializableElement(desc, 0,
                serializers[0].value as DeserializationStrategy<MetricType>, metric)
            seen = seen or 1
          }
          1 -> {
            metricValue = composite.decodeLongElement(desc, 1)
            seen = seen or 2
          }
          2 -> {
            timestamp = composite.decodeLongElement(desc, 2)
            seen = seen or 4
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    composite.endStructure(desc)
    // For example, seen = 5 (metric and timestamp) fails because bit 2 for value is clear, while
    // seen = 3 passes and the timestamp is filled in on the next line.
    if ((seen and 0x3) != 0x3) kotlinx.serialization.internal.throwMissingFieldException(seen, 0x3, desc)
    // Bit 4 decides between the decoded timestamp and System.currentTimeMillis(), so a zero read
    // from the input is kept rather than replaced.
    return MetricItem(metric!!, metricValue, if ((seen and 4) != 0) timestamp else System.currentTimeMillis())
  }

  public override fun serialize(encoder: Encoder, value: MetricItem) {
    val desc = this.descriptor
    val composite = encoder.beginStructure(desc)
    composite.encodeSerializableElement(desc, 0,
        MetricItem.childSerializers[0].value as SerializationStrategy<MetricType>, value.metric)
    composite.encodeLongElement(desc, 1, value.value)
    // When shouldEncodeElementDefault is true, the format forces the timestamp to be written even
    // if it equals its default.
    val encodeTimestamp = composite.shouldEncodeElementDefault(desc, 2)
    // the timestamp's default is the current time
    if (encodeTimestamp || value.timestamp != System.currentTimeMillis()) {
      composite.encodeLongElement(desc, 2, value.timestamp)
    }
    composite.endStructure(desc)
  }
}
