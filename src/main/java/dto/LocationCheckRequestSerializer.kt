/*
 * Converts LocationCheckRequest to and from kotlinx.serialization formats through an eight-element
 * descriptor, whose element indices are shared by the descriptor, childSerializers, deserialize
 * and serialize. The first six elements are required. appsHash and appsCount are optional: they
 * decode to null when absent and are written only when non-null or when the format asks for
 * defaults. checkContext and deviceInfoItem go directly through CheckContextSerializer and
 * DeviceItemSerializer, while the three item sets and the error list use entries of the lazy
 * LocationCheckRequest.serializers array at their own indices.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object LocationCheckRequestSerializer : GeneratedSerializer<LocationCheckRequest> {
    /**
     * The order of the addElement calls fixes indices 0 to 7, and the count of 8 must match the
     * number of calls; only appsHash and appsCount are flagged optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.solnovia.dto.LocationCheckRequest", this, 8).apply {
            addElement("checkContext", false)
            addElement("gpsItems", false)
            addElement("wifiItems", false)
            addElement("cellsItems", false)
            addElement("deviceInfoItem", false)
            addElement("dataCollectionErrors", false)
            addElement("appsHash", true)
            addElement("appsCount", true)
        }

    /**
     * Returns the element serializers in index order; only the two optional elements get nullable
     * wrappers.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // Each entry of serializers is lazy, and its index equals the element index, so
        // serializers[1] serves gpsItems.
        val serializers = LocationCheckRequest.serializers
        return arrayOf(
            CheckContextSerializer, serializers[1].value, serializers[2].value, serializers[3].value,
            DeviceItemSerializer, serializers[5].value, StringSerializer.nullable, IntSerializer.nullable
        )
    }


    /**
     * Reads the request either sequentially or index by index until DECODE_DONE, in the same way
     * as CheckContextSerializer.deserialize. It then enforces the required mask before building
     * the request.
     */
    override fun deserialize(decoder: Decoder): LocationCheckRequest {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        val serializers = LocationCheckRequest.serializers
        // bit i is set once element i has been read
        var bitMask = 0
        var checkContext: CheckContext? = null
        // The collection slots are untyped because their serializers come from the shared array;
        // they become Sets and a List only when the request is built.
        var gpsItems: Any? = null
        var wifiItems: Any? = null
        var cellsItems: Any? = null
        var deviceInfoItem: DeviceItem? = null
        var dataCollectionErrors: Any? = null
        var appsHash: String? = null
        var appsCount: Int? = null

        with(input) {
            if (decodeSequentially()) {
                checkContext = decodeSerializableElement(desc, 0, CheckContextSerializer, checkContext)
                gpsItems = decodeSerializableElement(desc, 1, serializers[1].value, gpsItems)
                wifiItems = decodeSerializableElement(desc, 2, serializers[2].value, wifiItems)
                cellsItems = decodeSerializableElement(desc, 3, serializers[3].value, cellsItems)
                deviceInfoItem = decodeSerializableElement(desc, 4, DeviceItemSerializer, deviceInfoItem)
                dataCollectionErrors = decodeSerializableElement(desc, 5, serializers[5].value, dataCollectionErrors)
                appsHash = decodeNullableSerializableElement(desc, 6, StringSerializer, appsHash)
                appsCount = decodeNullableSerializableElement(desc, 7, IntSerializer, appsCount)
                // Sequential mode reads all eight elements, so all eight low bits are set and the
                // required check passes.
                bitMask = 0xff
            } else loop@ while (true) {
                // A repeated key overwrites its slot. Any index other than DECODE_DONE or 0 to 7
                // throws UnknownFieldException.
                val index = decodeElementIndex(desc)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> { checkContext = decodeSerializableElement(desc, 0, CheckContextSerializer, checkContext); bitMask = bitMask or 0x1 }
                    1 -> { gpsItems = decodeSerializableElement(desc, 1, serializers[1].value, gpsItems); bitMask = bitMask or 0x2 }
                    2 -> { wifiItems = decodeSerializableElement(desc, 2, serializers[2].value, wifiItems); bitMask = bitMask or 0x4 }
                    3 -> { cellsItems = decodeSerializableElement(desc, 3, serializers[3].value, cellsItems); bitMask = bitMask or 0x8 }
                    4 -> { deviceInfoItem = decodeSerializableElement(desc, 4, DeviceItemSerializer, deviceInfoItem); bitMask = bitMask or 0x10 }
                    5 -> { dataCollectionErrors = decodeSerializableElement(desc, 5, serializers[5].value, dataCollectionErrors); bitMask = bitMask or 0x20 }
                    6 -> { appsHash = decodeNullableSerializableElement(desc, 6, StringSerializer, appsHash); bitMask = bitMask or 0x40 }
                    7 -> { appsCount = decodeNullableSerializableElement(desc, 7, IntSerializer, appsCount); bitMask = bitMask or 0x80 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        input.endStructure(desc)
        // The mask tells which elements were read. For example, reading only checkContext and appsHash
        // gives 0x1 or 0x40 = 0x41; elements 0 to 5 are required.
        if ((bitMask and 0x3F) != 0x3F) kotlinx.serialization.internal.throwMissingFieldException(bitMask, 0x3F, desc)
        // gpsItems, wifiItems and cellsItems are cast to Sets and dataCollectionErrors to a List.
        // The !! on checkContext and deviceInfoItem relies on the mask check having confirmed that
        // elements 0 and 4 were read.
        return LocationCheckRequest(
            checkContext!!,
            gpsItems as Set<GpsItem>,
            wifiItems as Set<WiFiItem>,
            cellsItems as Set<CellItem>,
            deviceInfoItem!!,
            dataCollectionErrors as List<DataCollectionErrors>,
            appsHash,
            appsCount,
        )
    }


    /**
     * Writes the six required elements unconditionally and in index order, then appsHash and
     * appsCount only when non-null or when defaults are requested. For example, with appsCount
     * null and a format that does not request defaults, only seven elements are written.
     */
    override fun serialize(encoder: Encoder, value: LocationCheckRequest) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        val serializers = LocationCheckRequest.serializers
        output.encodeSerializableElement(desc, 0, CheckContextSerializer, value.checkContext)
        output.encodeSerializableElement(desc, 1, serializers[1].value, value.gpsItems)
        output.encodeSerializableElement(desc, 2, serializers[2].value, value.wifiItems)
        output.encodeSerializableElement(desc, 3, serializers[3].value, value.cellsItems)
        output.encodeSerializableElement(desc, 4, DeviceItemSerializer, value.deviceInfoItem)
        output.encodeSerializableElement(desc, 5, serializers[5].value, value.dataCollectionErrors)
        if (output.shouldEncodeElementDefault(desc, 6) || value.appsHash != null)
            output.encodeNullableSerializableElement(desc, 6, StringSerializer, value.appsHash)
        if (output.shouldEncodeElementDefault(desc, 7) || value.appsCount != null)
            output.encodeNullableSerializableElement(desc, 7, IntSerializer, value.appsCount)
        // Closes the structure opened at the start of serialize, after the last optional element.
        output.endStructure(desc)
    }
}
