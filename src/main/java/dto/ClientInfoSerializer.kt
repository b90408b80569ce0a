/*
 * Encodes and decodes ClientInfo as a twelve-element structure. The first eight elements must be
 * present: four strings, SystemInfo, DeviceInfo, and the nullable clientBrand and customData. The
 * last four are nullable and optional. The serializers for requestType and checkPhase come from
 * ClientInfo.lazySerializers at indices 8 and 9, and the rest are fixed objects; all three methods
 * must pair the same serializer with each index. Decoding fills local variables and a bitmask of
 * seen indices, then constructs ClientInfo. Encoding always writes the eight required elements,
 * and writes each optional one only when it is non-null or the format asks for defaults.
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
import tech.solnovia.dto.CheckRequestType

@OptIn(InternalSerializationApi::class)
public object ClientInfoSerializer : GeneratedSerializer<ClientInfo> {
  /**
   * The boolean passed to addElement marks an element as optional. Only indices 8–11 are optional,
   * which is why the missing-field mask in deserialize covers just bits 0–7.
   */
  public override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("tech.solnovia.dto.ClientInfo", this,
      12).apply {
    addElement("sessionId", false)
    addElement("requestId", false)
    addElement("userId", false)
    addElement("deviceId", false)
    addElement("systemInfo", false)
    addElement("deviceInfo", false)
    addElement("clientBrand", false)
    addElement("customData", false)
    addElement("requestType", true)
    addElement("checkPhase", true)
    addElement("initialRequestId", true)
    addElement("jurisdictionArea", true)
  }

  /**
   * The index order mirrors the descriptor: plain String for 0–3, the nested serializers for 4–5,
   * and nullable wrappers for 6–11, whose properties accept null.
   */
  public override fun childSerializers(): Array<KSerializer<*>> {
    val serializers = ClientInfo.lazySerializers
    val stringSerializer = String.serializer()
    val clientBrand = stringSerializer.nullable
    val customData = stringSerializer.nullable
    // Only entries 8 and 9 of lazySerializers are read, both here and in deserialize and
    // serialize.
    val requestType = (serializers[8].value as KSerializer<CheckRequestType>).nullable
    val checkPhase = (serializers[9].value as KSerializer<CheckPhase>).nullable
    val initialRequestId = stringSerializer.nullable
    val jurisdictionArea = JurisdictionAreaSerializer.nullable
    return arrayOf(stringSerializer, stringSerializer, stringSerializer, stringSerializer,
        SystemInfoSerializer, DeviceInfoSerializer, clientBrand, customData, requestType,
        checkPhase, initialRequestId, jurisdictionArea)
  }

  public override fun deserialize(decoder: Decoder): ClientInfo {
    // each decoded element sets its bit in seen
    var seen: Int
    // sessionId is the only variable initialized at its declaration, because the else branch below
    // does not reset it. The other eleven are assigned on both paths before they are used.
    var sessionId: String? = null
    var requestId: String?
    var userId: String?
    var deviceId: String?
    var systemInfo: SystemInfo?
    var deviceInfo: DeviceInfo?
    var clientBrand: String?
    var customData: String?
    var requestType: CheckRequestType?
    var checkPhase: CheckPhase?
    var initialRequestId: String?
    var jurisdictionArea: JurisdictionArea?
    val desc = this.descriptor
    val composite = decoder.beginStructure(desc)
    val serializers = ClientInfo.lazySerializers
    // In sequential mode every element 0–11 is read in order, including the optional ones, so seen
    // becomes 4095, which sets all twelve bits.
    val sequential = composite.decodeSequentially()
    if (sequential) {
      sessionId = composite.decodeStringElement(desc, 0)
      requestId = composite.decodeStringElement(desc, 1)
      userId = composite.decodeStringElement(desc, 2)
      deviceId = composite.decodeStringElement(desc, 3)
      systemInfo = composite.decodeSerializableElement(desc, 4, SystemInfoSerializer, null)
      deviceInfo = composite.decodeSerializableElement(desc, 5, DeviceInfoSerializer, null)
      // The nullable decode calls return null when the input holds an explicit null for that
      // element.
      val stringSerializer = String.serializer()
      clientBrand = composite.decodeNullableSerializableElement(desc, 6, stringSerializer, null)
      customData = composite.decodeNullableSerializableElement(desc, 7, stringSerializer, null)
      requestType = composite.decodeNullableSerializableElement(desc, 8,
          serializers[8].value as DeserializationStrategy<CheckRequestType?>, null)
      checkPhase = composite.decodeNullableSerializableElement(desc, 9,
          serializers[9].value as DeserializationStrategy<CheckPhase?>, null)
      initialRequestId = composite.decodeNullableSerializableElement(desc, 10, stringSerializer, null)
      jurisdictionArea = composite.decodeNullableSerializableElement(desc, 11,
          JurisdictionAreaSerializer, null)
      seen = 4095
    } else {
      var reading = true
      seen = 0
      requestId = null
      userId = null
      deviceId = null
      systemInfo = null
      deviceInfo = null
      clientBrand = null
      customData = null
      requestType = null
      checkPhase = null
      initialRequestId = null
      jurisdictionArea = null
      while (reading) {
        // Elements may arrive in any order. Each index assigns its variable and ORs in the bit 1
        // shl index; for example, index 9 ORs in 512. An index outside 0..11 throws
        // UnknownFieldException.
        val index = composite.decodeElementIndex(desc)
        when (index) {
          -1 -> {
            reading = false
          }
          0 -> {
            // String elements are decoded with no previous value, so a repeated key simply
            // overwrites the earlier one.
            sessionId = composite.decodeStringElement(desc, 0)
            seen = seen or 1
          }
          1 -> {
            requestId = composite.decodeStringElement(desc, 1)
            seen = seen or 2
          }
          2 -> {
            userId = composite.decodeStringElement(desc, 2)
            seen = seen or 4
          }
          3 -> {
            deviceId = composite.decodeStringElement(desc, 3)
            seen = seen or 8
          }
          4 -> {
            // Nested objects pass the value decoded so far as the previous value when an index
            // repeats.
            systemInfo = composite.decodeSerializableElement(desc, 4, SystemInfoSerializer, systemInfo)
            seen = seen or 16
          }
          5 -> {
            deviceInfo = composite.decodeSerializableElement(desc, 5, DeviceInfoSerializer, deviceInfo)
            seen = seen or 32
          }
          6 -> {
            clientBrand = composite.decodeNullableSerializableElement(desc, 6, String.serializer(),
                clientBrand)
            seen = seen or 64
          }
          7 -> {
            customData = composite.decodeNullableSerializableElement(desc, 7, String.serializer(),
                customData)
            seen = seen or 128
          }
          8 -> {
            requestType = composite.decodeNullableSerializableElement(desc, 8,
                serializers[8].value as DeserializationStrategy<CheckRequestType?>, requestType)
            seen = seen or 256
          }
          9 -> {
            checkPhase = composite.decodeNullableSerializableElement(desc, 9,
                serializers[9].value as DeserializationStrategy<CheckPhase?>, checkPhase)
            seen = seen or 512
          }
          10 -> {
            initialRequestId = composite.decodeNullableSerializableElement(desc, 10,
                String.serializer(), initialRequestId)
            seen = seen or 1024
          }
          11 -> {
            jurisdictionArea = composite.decodeNullableSerializableElement(desc, 11,
                JurisdictionAreaSerializer, jurisdictionArea)
            seen = seen or 2048
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    // The mask 0xFF covers indices 0–7 only. For example, seen = 255 passes with all four optional
    // elements left null, while seen = 254 fails because the bit for sessionId is clear.
    composite.endStructure(desc)
    // A clear bit marks an element that was never read, so a required field may still be null at
    // this point.
    if ((seen and 0xFF) != 0xFF) kotlinx.serialization.internal.throwMissingFieldException(seen, 0xFF, desc)
    // Bits 64 and 128 only prove that clientBrand and customData were present, and their values
    // may still be null, so they are passed without !! like the four optional values.
    return ClientInfo(sessionId!!, requestId!!, userId!!, deviceId!!, systemInfo!!, deviceInfo!!,
        clientBrand, customData, requestType, checkPhase, initialRequestId, jurisdictionArea)
  }

  /**
   * Elements 0–7 are written unconditionally. Each optional element 8–11 is written only if
   * shouldEncodeElementDefault is true or its value is non-null.
   */
  public override fun serialize(
    encoder: Encoder,
    value: ClientInfo,
  ) {
    val desc = this.descriptor
    val composite = encoder.beginStructure(desc)
    val serializers = ClientInfo.lazySerializers
    composite.encodeStringElement(desc, 0, value.sessionId)
    composite.encodeStringElement(desc, 1, value.requestId)
    composite.encodeStringElement(desc, 2, value.userId)
    composite.encodeStringElement(desc, 3, value.deviceId)
    composite.encodeSerializableElement(desc, 4, SystemInfoSerializer, value.systemInfo)
    composite.encodeSerializableElement(desc, 5, DeviceInfoSerializer, value.deviceInfo)
    // One String serializer instance is reused for indices 6, 7 and 10.
    val stringSerializer = String.serializer()
    composite.encodeNullableSerializableElement(desc, 6, stringSerializer, value.clientBrand)
    composite.encodeNullableSerializableElement(desc, 7, stringSerializer, value.customData)
    // For example, requestType = null under a format that does not encode defaults leaves index 8
    // out of the output. Decoding then leaves it null, which the mask allows because bit 256 is
    // outside 0xFF.
    val encodeRequestType = composite.shouldEncodeElementDefault(desc, 8)
    if (encodeRequestType || value.requestType != null) {
      composite.encodeNullableSerializableElement(desc, 8,
          serializers[8].value as SerializationStrategy<CheckRequestType>, value.requestType)
    }
    val encodeCheckPhase = composite.shouldEncodeElementDefault(desc, 9)
    if (encodeCheckPhase || value.checkPhase != null) {
      composite.encodeNullableSerializableElement(desc, 9,
          serializers[9].value as SerializationStrategy<CheckPhase>, value.checkPhase)
    }
    val encodeInitialRequestId = composite.shouldEncodeElementDefault(desc, 10)
    if (encodeInitialRequestId || value.initialRequestId != null) {
      composite.encodeNullableSerializableElement(desc, 10, stringSerializer, value.initialRequestId)
    }
    val encodeJurisdictionArea = composite.shouldEncodeElementDefault(desc, 11)
    if (encodeJurisdictionArea || value.jurisdictionArea != null) {
      composite.encodeNullableSerializableElement(desc, 11, JurisdictionAreaSerializer,
          value.jurisdictionArea)
    }
    composite.endStructure(desc)
  }
}
