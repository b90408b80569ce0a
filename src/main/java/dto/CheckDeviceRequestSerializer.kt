/*
 * Converts CheckDeviceRequest to and from kotlinx.serialization formats as four elements: two
 * optional nullable lists, appItems and pcAppItems, then the required checkContext and
 * dataCollectionErrors. Decoding reads elements either in fixed order or by index, sets one bit
 * per index read, and fails unless bits 2 and 3 are set. Encoding leaves out a null list unless
 * the format asks for defaults. Element serializers come from CheckDeviceRequest.lazySerializers,
 * except index 2, which is CheckContextSerializer; the file-level suppression lets the code reach
 * internal library members such as throwMissingFieldException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object CheckDeviceRequestSerializer: GeneratedSerializer<CheckDeviceRequest> {
    /**
     * Serial name plus an element count of 4; the init block adds exactly four elements, and their
     * order fixes the indices used by every method below.
     */
    override val descriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.CheckDeviceRequest", this, 4)

    init {
        // The second argument marks an element optional: true for both lists, so their absence is
        // not an error, and false for the last two.
        descriptor.addElement("appItems", true)
        descriptor.addElement("pcAppItems", true)
        descriptor.addElement("checkContext",false)
        descriptor.addElement("dataCollectionErrors",false)
    }

    /**
     * Returned in descriptor index order. Index 2 uses CheckContextSerializer instead of
     * the lazy table entry.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        val serializers = CheckDeviceRequest.lazySerializers
        return arrayOf(
            serializers[0].value.nullable,
            serializers[1].value.nullable,
            CheckContextSerializer,
            serializers[3].value
        )
    }

    override fun deserialize(decoder: Decoder): CheckDeviceRequest {
        val descriptor: SerialDescriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        var appItems: List<AppItem>?=null
        var pcAppItems: List<PcAppItem>?=null
        var checkContext: CheckContext?=null
        var dataCollectionErrors: List<DataCollectionErrors>?=null
        // Bit mask of the element indices that were read
        var bitMask = 0
        val serializers = CheckDeviceRequest.lazySerializers
        // True only when the format promises every element in descriptor order, so each is read
        // exactly once with no index lookup.
        if (input.decodeSequentially()) {
            appItems = input.decodeNullableSerializableElement(descriptor, 0, serializers[0].value) as List<AppItem>?
            bitMask = bitMask or 1
            pcAppItems = input.decodeNullableSerializableElement(descriptor, 1, serializers[1].value) as List<PcAppItem>?
            bitMask = bitMask or 2
            checkContext = input.decodeSerializableElement(descriptor, 2, CheckContextSerializer, checkContext)
            bitMask = bitMask or (1 shl 2)
            dataCollectionErrors = input.decodeSerializableElement(descriptor, 3, serializers[3].value) as List<DataCollectionErrors>
            bitMask = bitMask or (1 shl 3)
        } else {
            // Elements may arrive in any order or be absent; decodeElementIndex reports the next
            // one until DECODE_DONE. A repeated index overwrites the earlier value, which is
            // passed in as the previous value.
            loop@ while (true) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        appItems = input.decodeNullableSerializableElement(descriptor, 0, serializers[0].value, appItems) as List<AppItem>?
                        bitMask = bitMask or 1
                    }
                    1 -> {
                        pcAppItems = input.decodeNullableSerializableElement(descriptor, 1, serializers[1].value, pcAppItems) as List<PcAppItem>?
                        bitMask = bitMask or 2
                    }
                    2 -> {
                        checkContext = input.decodeSerializableElement(descriptor, 2, CheckContextSerializer, checkContext)
                        bitMask = bitMask or (1 shl 2)
                    }
                    3 -> {
                        dataCollectionErrors = input.decodeSerializableElement(descriptor, 3, serializers[3].value, dataCollectionErrors) as List<DataCollectionErrors>
                        bitMask = bitMask or (1 shl 3)
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The structure is closed before validation, so a missing-field error is raised only after
        // the whole object has been read.
        input.endStructure(descriptor)
        // The mask tells which elements were read. For example, input holding only checkContext
        // and dataCollectionErrors yields 0b1100 = 12, leaving bits 0 and 1 clear.
        if ((bitMask and 0xC) != 0xC) kotlinx.serialization.internal.throwMissingFieldException(bitMask, 0xC, descriptor)
        // Reaching here means bits 2 and 3 are set, so both required variables were assigned and
        // the !! assertions hold; an absent list stays null.
        return CheckDeviceRequest(appItems, pcAppItems, checkContext!!, dataCollectionErrors!!)
    }

    @Suppress("DuplicatedCode")
    override fun serialize(encoder: Encoder, value: CheckDeviceRequest) {
        val descriptor: SerialDescriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        val serializers = CheckDeviceRequest.lazySerializers
        // An optional list is written when it is non-null or when the format's
        // shouldEncodeElementDefault returns true; a null list with defaults off is omitted, and
        // decoding then leaves it null.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.appItems != null) {
            output.encodeNullableSerializableElement(descriptor, 0, serializers[0].value, value.appItems)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.pcAppItems != null) {
            output.encodeNullableSerializableElement(descriptor, 1, serializers[1].value, value.pcAppItems)
        }
        // Both required elements are written every time, with no default check.
        output.encodeSerializableElement(descriptor, 2, CheckContextSerializer, value.checkContext)
        output.encodeSerializableElement(descriptor, 3, serializers[3].value, value.dataCollectionErrors)
        output.endStructure(descriptor)
    }
}
