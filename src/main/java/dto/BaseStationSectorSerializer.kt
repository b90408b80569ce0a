/*
 * Converts BaseStationSector values to and from any kotlinx.serialization format as a four-element
 * structure. The elements are rfcn, sectorId and signalStrength as Int, and lastSeen as Long. The
 * descriptor fixes indices 0–3; serialize writes the elements in that order, and deserialize reads
 * them either in one sequential pass or by index. While reading, deserialize records each element
 * it sees in a bit mask. It throws a missing-field error unless all four arrived.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object BaseStationSectorSerializer : GeneratedSerializer<BaseStationSector> {
   /**
    * Indices follow the addElement order, and false marks every element as required, so reordering
    * these lines shifts the indices that serialize and deserialize use.
    */
   override val descriptor: PluginGeneratedSerialDescriptor =
      PluginGeneratedSerialDescriptor("tech.solnovia.dto.BaseStationSector", this, 4).apply {
         addElement("rfcn", false)
         addElement("sectorId", false)
         addElement("signalStrength", false)
         addElement("lastSeen", false)
      }

   /**
    * Returns one serializer per element in descriptor order, with the same Int serializer shared
    * by indices 0–2.
    */
   override fun childSerializers(): Array<KSerializer<*>> {
      val serializer = Int.serializer()
      return arrayOf(serializer, serializer, serializer, Long.serializer())
   }

   override fun deserialize(decoder: Decoder): BaseStationSector {
      val serialDesc = descriptor
      val cInput = decoder.beginStructure(serialDesc)

      var rfcn: Int
      var sectorId: Int
      var signalStrength: Int
      var lastSeen: Long
      var bitMask0: Int

      // When the decoder guarantees in-order elements with none missing, all four are read
      // directly, and 15 (bits 0–3) marks them all present.
      if (cInput.decodeSequentially()) {
         rfcn = cInput.decodeIntElement(serialDesc, 0)
         sectorId = cInput.decodeIntElement(serialDesc, 1)
         signalStrength = cInput.decodeIntElement(serialDesc, 2)
         lastSeen = cInput.decodeLongElement(serialDesc, 3)
         bitMask0 = 15
      } else {
         var fieldsLeft = true
         // These are placeholders only; any element left unread makes the mask check below throw.
         rfcn = 0
         sectorId = 0
         signalStrength = 0
         lastSeen = 0L
         // Bit n of the mask is set once element n has been read.
         bitMask0 = 0

         while (fieldsLeft) {
            // -1 means the structure has ended; if an index repeats, the later value overwrites
            // the earlier one.
            val index = cInput.decodeElementIndex(serialDesc)
            when (index) {
               -1 -> fieldsLeft = false
               0 -> {
                  rfcn = cInput.decodeIntElement(serialDesc, 0)
                  bitMask0 = bitMask0 or 1
               }
               1 -> {
                  sectorId = cInput.decodeIntElement(serialDesc, 1)
                  bitMask0 = bitMask0 or 2
               }
               2 -> {
                  signalStrength = cInput.decodeIntElement(serialDesc, 2)
                  bitMask0 = bitMask0 or 4
               }
               3 -> {
                  lastSeen = cInput.decodeLongElement(serialDesc, 3)
                  bitMask0 = bitMask0 or 8
               }
               else -> {
                  // No index above 3 exists in this four-element descriptor.
                  throw UnknownFieldException(index)
               }
            }
         }
      }

      cInput.endStructure(serialDesc)
      // Example: if lastSeen never arrives, the mask is 7, and 7 and 0xF gives 7, not 15, so the
      // exception reports element 3 as missing.
      if ((bitMask0 and 0xF) != 0xF) kotlinx.serialization.internal.throwMissingFieldException(bitMask0, 0xF, serialDesc)
      return BaseStationSector(rfcn, sectorId, signalStrength, lastSeen)
   }

   /**
    * Every element is required, so all four are written unconditionally in index order.
    */
   override fun serialize(encoder: Encoder, value: BaseStationSector) {
      val serialDesc = descriptor
      val cOutput = encoder.beginStructure(serialDesc)
      cOutput.encodeIntElement(serialDesc, 0, value.rfcn)
      cOutput.encodeIntElement(serialDesc, 1, value.sectorId)
      cOutput.encodeIntElement(serialDesc, 2, value.signalStrength)
      cOutput.encodeLongElement(serialDesc, 3, value.lastSeen)
      cOutput.endStructure(serialDesc)
   }
}
