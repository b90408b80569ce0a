/*
 * Converts WiFiItem to and from any kotlinx.serialization format using a seventeen-element
 * descriptor. Six elements are required: adId, bssid, isConnected, ssid, lastSeen and timestamp.
 * The rest are optional and are left out on encoding while they hold their default, which is null
 * for the nullable ones and the empty string for collectionType. deserialize either reads every
 * element in one fixed pass or loops over decoded indices setting one bitmask bit per element,
 * then rejects input missing any required element before calling the WiFiItem constructor. Indices
 * 0 to 16 must match across the descriptor, childSerializers, serialize and deserialize.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
public object WiFiItemSerializer : GeneratedSerializer<WiFiItem> {
  /**
   * The false flags mark the six required elements, whose indices 0, 1, 2, 3, 11 and 14 make up
   * the 0x480F mask checked in deserialize. Adding, removing or moving a required element means
   * recomputing that mask and the full-set value used in the sequential branch.
   */
  public override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("tech.solnovia.dto.WiFiItem", WiFiItemSerializer, 17).apply {
        addElement("adId", false)
        addElement("bssid", false)
        addElement("isConnected", false)
        addElement("ssid", false)
        addElement("level", true)
        addElement("frequency", true)
        addElement("channelWidth", true)
        addElement("centerFreq0", true)
        addElement("centerFreq1", true)
        addElement("capabilities", true)
        addElement("isHotSpot", true)
        addElement("lastSeen", false)
        addElement("venueName", true)
        addElement("operatorFriendlyName", true)
        addElement("timestamp", false)
        addElement("localId", true)
        addElement("collectionType", true)
      }

  /**
   * Serializers are listed in descriptor index order. The optional elements at 4 to 10, 12, 13 and
   * 15 are nullable, while collectionType at 16 is a plain String that relies on its empty-string
   * default instead of null.
   */
  public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
      String.serializer(), String.serializer(), Boolean.serializer(),
      String.serializer(), Int.serializer().nullable,
      Int.serializer().nullable, Int.serializer().nullable,
      Int.serializer().nullable, Int.serializer().nullable,
      String.serializer().nullable, Boolean.serializer().nullable,
      Long.serializer(), String.serializer().nullable,
      String.serializer().nullable, Long.serializer(),
      Long.serializer().nullable, String.serializer())

  public override fun serialize(encoder: Encoder, value: WiFiItem): Unit {
    val structEncoder = encoder.beginStructure(descriptor)
    // Required elements are written unconditionally through the primitive encode calls, without
    // any default check.
    structEncoder.encodeStringElement(descriptor, 0, value.adId)
    structEncoder.encodeStringElement(descriptor, 1, value.bssid)
    structEncoder.encodeBooleanElement(descriptor, 2, value.isConnected)
    structEncoder.encodeStringElement(descriptor, 3, value.ssid)
    // Each nullable optional element is written only when it is non-null or the encoder asks for
    // defaults, so a null level leaves the key out. On decoding, an absent key keeps the local at
    // null, which gives back the same value.
    if (structEncoder.shouldEncodeElementDefault(descriptor, 4) || value.level != null)
        structEncoder.encodeNullableSerializableElement(descriptor, 4, Int.serializer(),
        value.level)
    if (structEncoder.shouldEncodeElementDefault(descriptor, 5) || value.frequency != null)
        structEncoder.encodeNullableSerializableElement(descriptor, 5, Int.serializer(),
        value.frequency)
    if (structEncoder.shouldEncodeElementDefault(descriptor, 6) || value.channelWidth != null)
        structEncoder.encodeNullableSerializableElement(descriptor, 6, Int.serializer(),
        value.channelWidth)
    if (structEncoder.shouldEncodeElementDefault(descriptor, 7) || value.centerFreq0 != null)
        structEncoder.encodeNullableSerializableElement(descriptor, 7, Int.serializer(),
        value.centerFreq0)
    if (structEncoder.shouldEncodeElementDefault(descriptor, 8) || value.centerFreq1 != null)
        structEncoder.encodeNullableSerializableElement(descriptor, 8, Int.serializer(),
        value.centerFreq1)
    if (structEncoder.shouldEncodeElementDefault(descriptor, 9) || value.capabilities != null)
        structEncoder.encodeNullableSerializableElement(descriptor, 9,
        String.serializer(), value.capabilities)
    if (structEncoder.shouldEncodeElementDefault(descriptor, 10) || value.isHotSpot != null)
        structEncoder.encodeNullableSerializableElement(descriptor, 10,
        Boolean.serializer(), value.isHotSpot)
    // lastSeen sits between optional elements but is required, so it is written with no check, and
    // timestamp below is written the same way.
    structEncoder.encodeLongElement(descriptor, 11, value.lastSeen)
    if (structEncoder.shouldEncodeElementDefault(descriptor, 12) || value.venueName != null)
        structEncoder.encodeNullableSerializableElement(descriptor, 12,
        String.serializer(), value.venueName)
    if (structEncoder.shouldEncodeElementDefault(descriptor, 13) || value.operatorFriendlyName !=
        null)
        structEncoder.encodeNullableSerializableElement(descriptor, 13,
        String.serializer(), value.operatorFriendlyName)
    structEncoder.encodeLongElement(descriptor, 14, value.timestamp)
    if (structEncoder.shouldEncodeElementDefault(descriptor, 15) || value.localId != null)
        structEncoder.encodeNullableSerializableElement(descriptor, 15,
        Long.serializer(), value.localId)
    // collectionType is skipped when it equals the empty string, its default; a missing key is
    // turned back into "" by the elvis at the constructor call.
    if (structEncoder.shouldEncodeElementDefault(descriptor, 16) || value.collectionType != "")
        structEncoder.encodeStringElement(descriptor, 16, value.collectionType)
    structEncoder.endStructure(descriptor)
  }

  /**
   * Accepts elements in whatever order the format yields them, and builds the object only after
   * every required element has been seen.
   */
  public override fun deserialize(decoder: Decoder): WiFiItem {
    // Each local holds its element until the constructor call. The required strings start as null
    // and are checked through bitMask0 rather than through their own nullness, while isConnected,
    // lastSeen and timestamp start at false and 0L.
    var adId: String? = null
    var bssid: String? = null
    var isConnected: Boolean = false
    var ssid: String? = null
    var level: Int? = null
    var frequency: Int? = null
    var channelWidth: Int? = null
    var centerFreq0: Int? = null
    var centerFreq1: Int? = null
    var capabilities: String? = null
    var isHotSpot: Boolean? = null
    var lastSeen: Long = 0L
    var venueName: String? = null
    var operatorFriendlyName: String? = null
    var timestamp: Long = 0L
    var localId: Long? = null
    var collectionType: String? = null
    // Bit n is set once element n has been read
    var bitMask0 = 0
    val structDecoder = decoder.beginStructure(descriptor)
    // In sequential mode every element arrives in index order, so the loop is bypassed and
    // bitMask0 is set to 131071, which is 2^17 - 1 and has bits 0 through 16 all set.
    if (structDecoder.decodeSequentially()) {
      adId = structDecoder.decodeStringElement(descriptor, 0)
      bssid = structDecoder.decodeStringElement(descriptor, 1)
      // isConnected and the Long elements use primitive decode calls that take no previous value,
      // unlike the nullable elements, which pass in their current local.
      isConnected = structDecoder.decodeBooleanElement(descriptor, 2)
      ssid = structDecoder.decodeStringElement(descriptor, 3)
      level = structDecoder.decodeNullableSerializableElement(descriptor, 4,
          Int.serializer(), level)
      frequency = structDecoder.decodeNullableSerializableElement(descriptor, 5,
          Int.serializer(), frequency)
      channelWidth = structDecoder.decodeNullableSerializableElement(descriptor, 6,
          Int.serializer(), channelWidth)
      centerFreq0 = structDecoder.decodeNullableSerializableElement(descriptor, 7,
          Int.serializer(), centerFreq0)
      centerFreq1 = structDecoder.decodeNullableSerializableElement(descriptor, 8,
          Int.serializer(), centerFreq1)
      capabilities = structDecoder.decodeNullableSerializableElement(descriptor, 9,
          String.serializer(), capabilities)
      isHotSpot = structDecoder.decodeNullableSerializableElement(descriptor, 10,
          Boolean.serializer(), isHotSpot)
      lastSeen = structDecoder.decodeLongElement(descriptor, 11)
      venueName = structDecoder.decodeNullableSerializableElement(descriptor, 12,
          String.serializer(), venueName)
      operatorFriendlyName = structDecoder.decodeNullableSerializableElement(descriptor, 13,
          String.serializer(), operatorFriendlyName)
      timestamp = structDecoder.decodeLongElement(descriptor, 14)
      localId = structDecoder.decodeNullableSerializableElement(descriptor, 15,
          Long.serializer(), localId)
      collectionType = structDecoder.decodeStringElement(descriptor, 16)
      bitMask0 = 131071
    }
    else {
      loop@ while (true) {
        // An index of -1 ends the object, and any index above 16 throws UnknownFieldException.
        // Each branch sets bit n for element n; for example, element 11 sets 2048 and element 14
        // sets 16384. A repeated element overwrites the earlier value.
        when (val index = structDecoder.decodeElementIndex(descriptor)) {
          -1 -> break@loop
          0 -> {
            adId = structDecoder.decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 1
          }
          1 -> {
            bssid = structDecoder.decodeStringElement(descriptor, 1)
            bitMask0 = bitMask0 or 2
          }
          2 -> {
            isConnected = structDecoder.decodeBooleanElement(descriptor, 2)
            bitMask0 = bitMask0 or 4
          }
          3 -> {
            ssid = structDecoder.decodeStringElement(descriptor, 3)
            bitMask0 = bitMask0 or 8
          }
          4 -> {
            level = structDecoder.decodeNullableSerializableElement(descriptor, 4,
                Int.serializer(), level)
            bitMask0 = bitMask0 or 16
          }
          5 -> {
            frequency = structDecoder.decodeNullableSerializableElement(descriptor, 5,
                Int.serializer(), frequency)
            bitMask0 = bitMask0 or 32
          }
          6 -> {
            channelWidth = structDecoder.decodeNullableSerializableElement(descriptor, 6,
                Int.serializer(), channelWidth)
            bitMask0 = bitMask0 or 64
          }
          7 -> {
            centerFreq0 = structDecoder.decodeNullableSerializableElement(descriptor, 7,
                Int.serializer(), centerFreq0)
            bitMask0 = bitMask0 or 128
          }
          8 -> {
            centerFreq1 = structDecoder.decodeNullableSerializableElement(descriptor, 8,
                Int.serializer(), centerFreq1)
            bitMask0 = bitMask0 or 256
          }
          9 -> {
            capabilities = structDecoder.decodeNullableSerializableElement(descriptor, 9,
                String.serializer(), capabilities)
            bitMask0 = bitMask0 or 512
          }
          10 -> {
            isHotSpot = structDecoder.decodeNullableSerializableElement(descriptor, 10,
                Boolean.serializer(), isHotSpot)
            bitMask0 = bitMask0 or 1024
          }
          11 -> {
            lastSeen = structDecoder.decodeLongElement(descriptor, 11)
            bitMask0 = bitMask0 or 2048
          }
          12 -> {
            venueName = structDecoder.decodeNullableSerializableElement(descriptor, 12,
                String.serializer(), venueName)
            bitMask0 = bitMask0 or 4096
          }
          13 -> {
            operatorFriendlyName = structDecoder.decodeNullableSerializableElement(descriptor, 13,
                String.serializer(), operatorFriendlyName)
            bitMask0 = bitMask0 or 8192
          }
          14 -> {
            timestamp = structDecoder.decodeLongElement(descriptor, 14)
            bitMask0 = bitMask0 or 16384
          }
          15 -> {
            localId = structDecoder.decodeNullableSerializableElement(descriptor, 15,
                Long.serializer(), localId)
            bitMask0 = bitMask0 or 32768
          }
          16 -> {
            collectionType = structDecoder.decodeStringElement(descriptor, 16)
            bitMask0 = bitMask0 or 65536
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    // The object is closed here, before the required-element check, so that check runs only after
    // the decoder has finished with the structure.
    structDecoder.endStructure(descriptor)
    // The locals alone cannot tell an element read as null, false or 0 from one never sent.
    // bitMask0 carries that difference.
    if ((bitMask0 and 0x480F) != 0x480F) kotlinx.serialization.internal.throwMissingFieldException(bitMask0, 0x480F, descriptor)
    // Reaching here means bits 0, 1, 2, 3, 11 and 14 are set (0x480F = 1+2+4+8+2048+16384).
    // Because each of those bits is set only after its string local is assigned a non-null value,
    // the !! on adId, bssid and ssid cannot throw. For example, input lacking timestamp leaves bit
    // 14 clear and throws in the check above. Optional locals pass through as read, and are null
    // when absent.
    return WiFiItem(adId!!, bssid!!, isConnected, ssid!!, level, frequency, channelWidth,
        centerFreq0, centerFreq1, capabilities, isHotSpot, lastSeen, venueName,
        operatorFriendlyName, timestamp, localId, collectionType ?: "")
  }
}
