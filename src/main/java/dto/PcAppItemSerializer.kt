/*
 * Encodes and decodes PcAppItem as a fourteen-element structure whose indices are fixed by the
 * descriptor's addElement order. adId, name, path and timestamp are required. The other ten
 * elements are nullable and optional: serialize writes them only when they are non-null or when
 * the encoder asks for defaults, and deserialize leaves them null when they are absent. Element 8,
 * connections, is the only one whose serializer comes from PcAppItem.serializers, and all three
 * methods read it from that array at the same index. Deserialize records the elements it sees in a
 * bit mask and checks the required bits after the structure ends.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package dto

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object PcAppItemSerializer : GeneratedSerializer<PcAppItem> {
   /**
    * true marks an element optional, so its bit is ignored by the required-mask check and
    * serialize may skip it; the required elements are indices 0, 1, 2 and 12.
    */
   override val descriptor: PluginGeneratedSerialDescriptor =
      PluginGeneratedSerialDescriptor("tech.solnovia.dto.PcAppItem", this, 14).apply {
         addElement("adId", false)
         addElement("name", false)
         addElement("path", false)
         addElement("executablePath", true)
         addElement("modified", true)
         addElement("source", true)
         addElement("version", true)
         addElement("launched", true)
         addElement("connections", true)
         addElement("deps", true)
         addElement("fingerprint", true)
         addElement("bundle", true)
         addElement("timestamp", false)
         addElement("localId", true)
      }

   /**
    * Entry n must serialize element n, so this order has to match the descriptor. The nullable
    * wrappers let optional elements carry an explicit null. Reading serializers[8].value forces
    * that lazy entry, and the cast assumes it handles a list.
    */
   @Suppress("UNCHECKED_CAST")
   override fun childSerializers(): Array<KSerializer<*>> {
      val serializers = PcAppItem.serializers
      return arrayOf(
         String.serializer(),
         String.serializer(),
         String.serializer(),
         String.serializer().nullable,
         Long.serializer().nullable,
         String.serializer().nullable,
         String.serializer().nullable,
         Int.serializer().nullable,
         (serializers[8].value as KSerializer<List<Any?>>).nullable,
         String.serializer().nullable,
         String.serializer().nullable,
         String.serializer().nullable,
         Long.serializer(),
         Long.serializer().nullable
      )
   }

   @Suppress("UNCHECKED_CAST")
   override fun deserialize(decoder: Decoder): PcAppItem {
      val serialDesc = descriptor
      val cInput = decoder.beginStructure(serialDesc)
      // Read once so the index-8 serializer can be handed to the decoder in either branch.
      val serializers = PcAppItem.serializers

      // Absent optional elements stay null; timestamp starts at 0 because the mask check rejects
      // any input that lacks it.
      var adId: String? = null
      var name: String? = null
      var path: String? = null
      var executablePath: String? = null
      var modified: Long? = null
      var source: String? = null
      var version: String? = null
      var launched: Int? = null
      var connections: List<Any?>? = null
      var deps: String? = null
      var fingerprint: String? = null
      var bundle: String? = null
      var timestamp = 0L
      var localId: Long? = null
      val bitMask0: Int

      // In the sequential branch, null is passed as each previous value because every element is
      // read exactly once. 16383 is 0x3FFF, with bits 0–13 set, so every element counts as
      // present.
      if (cInput.decodeSequentially()) {
         adId = cInput.decodeStringElement(serialDesc, 0)
         name = cInput.decodeStringElement(serialDesc, 1)
         path = cInput.decodeStringElement(serialDesc, 2)
         executablePath = cInput.decodeNullableSerializableElement(serialDesc, 3, String.serializer(), null)
         modified = cInput.decodeNullableSerializableElement(serialDesc, 4, Long.serializer(), null)
         source = cInput.decodeNullableSerializableElement(serialDesc, 5, String.serializer(), null)
         version = cInput.decodeNullableSerializableElement(serialDesc, 6, String.serializer(), null)
         launched = cInput.decodeNullableSerializableElement(serialDesc, 7, Int.serializer(), null)
         connections = cInput.decodeNullableSerializableElement(serialDesc, 8, serializers[8].value as DeserializationStrategy<List<Any?>?>, null)
         deps = cInput.decodeNullableSerializableElement(serialDesc, 9, String.serializer(), null)
         fingerprint = cInput.decodeNullableSerializableElement(serialDesc, 10, String.serializer(), null)
         bundle = cInput.decodeNullableSerializableElement(serialDesc, 11, String.serializer(), null)
         timestamp = cInput.decodeLongElement(serialDesc, 12)
         localId = cInput.decodeNullableSerializableElement(serialDesc, 13, Long.serializer(), null)
         bitMask0 = 16383
      } else {
         var fieldsLeft = true
         // Bit n of the mask is set once element n has been read.
         var mask = 0

         while (fieldsLeft) {
            val index = cInput.decodeElementIndex(serialDesc)
            when (index) {
               -1 -> fieldsLeft = false
               0 -> {
                  adId = cInput.decodeStringElement(serialDesc, 0)
                  mask = mask or 1
               }
               1 -> {
                  name = cInput.decodeStringElement(serialDesc, 1)
                  mask = mask or 2
               }
               2 -> {
                  path = cInput.decodeStringElement(serialDesc, 2)
                  mask = mask or 4
               }
               3 -> {
                  // The current value is passed as previousValue, which the decoder may use when
                  // the same index appears again.
                  executablePath = cInput.decodeNullableSerializableElement(serialDesc, 3, String.serializer(), executablePath)
                  mask = mask or 8
               }
               4 -> {
                  modified = cInput.decodeNullableSerializableElement(serialDesc, 4, Long.serializer(), modified)
                  mask = mask or 16
               }
               5 -> {
                  source = cInput.decodeNullableSerializableElement(serialDesc, 5, String.serializer(), source)
                  mask = mask or 32
               }
               6 -> {
                  version = cInput.decodeNullableSerializableElement(serialDesc, 6, String.serializer(), version)
                  mask = mask or 64
               }
               7 -> {
                  launched = cInput.decodeNullableSerializableElement(serialDesc, 7, Int.serializer(), launched)
                  mask = mask or 128
               }
               8 -> {
                  // Uses the same serializers[8] entry as childSerializers and serialize, so
                  // connections reads back in the shape it was written.
                  connections = cInput.decodeNullableSerializableElement(serialDesc, 8, serializers[8].value as DeserializationStrategy<List<Any?>?>, connections)
                  mask = mask or 256
               }
               9 -> {
                  deps = cInput.decodeNullableSerializableElement(serialDesc, 9, String.serializer(), deps)
                  mask = mask or 512
               }
               10 -> {
                  fingerprint = cInput.decodeNullableSerializableElement(serialDesc, 10, String.serializer(), fingerprint)
                  mask = mask or 1024
               }
               11 -> {
                  bundle = cInput.decodeNullableSerializableElement(serialDesc, 11, String.serializer(), bundle)
                  mask = mask or 2048
               }
               12 -> {
                  timestamp = cInput.decodeLongElement(serialDesc, 12)
                  // 4096 is the timestamp bit; together with bits 0–2 it makes up the required
                  // mask 0x1007.
                  mask = mask or 4096
               }
               13 -> {
                  localId = cInput.decodeNullableSerializableElement(serialDesc, 13, Long.serializer(), localId)
                  mask = mask or 8192
               }
               else -> {
                  // Indices above 13 do not exist in this descriptor.
                  throw UnknownFieldException(index)
               }
            }
         }

         // Assigning the immutable bitMask0 once in each branch keeps it definitely set for the
         // check below.
         bitMask0 = mask
      }

      // Example: input with only adId, name and path gives a mask of 7, and 7 and 0x1007 is 7, not
      // 0x1007 (1+2+4+4096), so the check throws and names timestamp as missing.
      cInput.endStructure(serialDesc)
      // The mask tells which elements were present: adId, name, path and timestamp are required.
      if ((bitMask0 and 0x1007) != 0x1007) kotlinx.serialization.internal.throwMissingFieldException(bitMask0, 0x1007, serialDesc)
      // The !! operators are backed by the mask check: bits 0–2 being set means
      // decodeStringElement assigned adId, name and path. connections is cast to the constructor's
      // List<String>? type.
      return PcAppItem(adId!!, name!!, path!!, executablePath, modified, source, version, launched, connections as List<String>?, deps, fingerprint, bundle, timestamp, localId)
   }

   /**
    * Elements 0–2 and 12 are written unconditionally. Each optional element is written only when
    * it is non-null or when shouldEncodeElementDefault returns true, so a null optional is
    * normally omitted rather than written as null.
    */
   @Suppress("UNCHECKED_CAST")
   override fun serialize(encoder: Encoder, value: PcAppItem) {
      val serialDesc = descriptor
      val cOutput = encoder.beginStructure(serialDesc)
      val serializers = PcAppItem.serializers
      cOutput.encodeStringElement(serialDesc, 0, value.adId)
      cOutput.encodeStringElement(serialDesc, 1, value.name)
      cOutput.encodeStringElement(serialDesc, 2, value.path)
      // Example: if executablePath is null and the format skips defaults, nothing is written for
      // index 3, and decoding later leaves it null.
      if (cOutput.shouldEncodeElementDefault(serialDesc, 3) || value.executablePath != null) {
         cOutput.encodeNullableSerializableElement(serialDesc, 3, String.serializer(), value.executablePath)
      }

      if (cOutput.shouldEncodeElementDefault(serialDesc, 4) || value.modified != null) {
         cOutput.encodeNullableSerializableElement(serialDesc, 4, Long.serializer(), value.modified)
      }

      if (cOutput.shouldEncodeElementDefault(serialDesc, 5) || value.source != null) {
         cOutput.encodeNullableSerializableElement(serialDesc, 5, String.serializer(), value.source)
      }

      if (cOutput.shouldEncodeElementDefault(serialDesc, 6) || value.version != null) {
         cOutput.encodeNullableSerializableElement(serialDesc, 6, String.serializer(), value.version)
      }

      if (cOutput.shouldEncodeElementDefault(serialDesc, 7) || value.launched != null) {
         cOutput.encodeNullableSerializableElement(serialDesc, 7, Int.serializer(), value.launched)
      }

      if (cOutput.shouldEncodeElementDefault(serialDesc, 8) || value.connections != null) {
         // The list serializer comes from the same serializers[8] entry used when decoding.
         cOutput.encodeNullableSerializableElement(serialDesc, 8, serializers[8].value as SerializationStrategy<List<Any?>>, value.connections)
      }

      if (cOutput.shouldEncodeElementDefault(serialDesc, 9) || value.deps != null) {
         cOutput.encodeNullableSerializableElement(serialDesc, 9, String.serializer(), value.deps)
      }

      if (cOutput.shouldEncodeElementDefault(serialDesc, 10) || value.fingerprint != null) {
         cOutput.encodeNullableSerializableElement(serialDesc, 10, String.serializer(), value.fingerprint)
      }

      if (cOutput.shouldEncodeElementDefault(serialDesc, 11) || value.bundle != null) {
         cOutput.encodeNullableSerializableElement(serialDesc, 11, String.serializer(), value.bundle)
      }

      // timestamp is required, so it is written without a check; writes still follow index order
      // from 0 to 13.
      cOutput.encodeLongElement(serialDesc, 12, value.timestamp)
      if (cOutput.shouldEncodeElementDefault(serialDesc, 13) || value.localId != null) {
         cOutput.encodeNullableSerializableElement(serialDesc, 13, Long.serializer(), value.localId)
      }

      cOutput.endStructure(serialDesc)
   }
}
