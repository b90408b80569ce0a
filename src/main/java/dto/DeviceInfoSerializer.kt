// Uses the library's internal serializers, as plugin-generated code does.
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Reads and writes DeviceInfo as four elements: three required strings and an optional, nullable
 * apiLevel at index 3.
 */
internal object DeviceInfoSerializer : GeneratedSerializer<DeviceInfo> {
    override
    /**
     * Indices follow the order of the addElement calls, and the count of 4 must match them. Only
     * apiLevel is flagged optional, which is why the mask check below requires only bits 0 to 2.
     */
    val descriptor: PluginGeneratedSerialDescriptor = run {
        val serialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.DeviceInfo", this, 4)
        serialDescriptor.addElement("brand", false)
        serialDescriptor.addElement("model", false)
        serialDescriptor.addElement("osVersion", false)
        serialDescriptor.addElement("apiLevel", true)
        serialDescriptor
    }

    override
    fun serialize(encoder: Encoder, value: DeviceInfo) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.brand)
        output.encodeStringElement(descriptor, 1, value.model)
        output.encodeStringElement(descriptor, 2, value.osVersion)
        // apiLevel is omitted when it is null and the format does not ask for default values;
        // otherwise it is written, possibly as an explicit null.
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.apiLevel != null)
            output.encodeNullableSerializableElement(descriptor, 3, IntSerializer, value.apiLevel)

        output.endStructure(descriptor)
    }

    override
    fun deserialize(decoder: Decoder): DeviceInfo {
        var brand:String? = null
        var model:String? = null
        var osVersion:String? = null
        var apiLevel:Int? = null
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        var bitMask = 0
        // When the decoder promises all elements in index order, they are read in one pass and
        // every bit of 0x0F is set at once.
        if (input.decodeSequentially())
        {
            brand = input.decodeStringElement(descriptor, 0)
            model = input.decodeStringElement(descriptor, 1)
            osVersion = input.decodeStringElement(descriptor, 2)
            apiLevel = input.decodeNullableSerializableElement(descriptor, 3, IntSerializer)
            bitMask = 0x0000000F
        }
        else
        {
            // Otherwise elements may come in any order or be missing. Each one read sets its bit,
            // until the decoder signals the end with -1.
            mainLoop@ while(true)
            {
                when (val index = input.decodeElementIndex(descriptor)){
                    -1 -> break@mainLoop
                    0 -> {
                        brand = input.decodeStringElement(descriptor, 0)
                        bitMask = bitMask or 0x00000001
                    }
                    1 -> {
                        model = input.decodeStringElement(descriptor, 1)
                        bitMask = bitMask or 0x00000002
                    }
                    2 -> {
                        osVersion = input.decodeStringElement(descriptor, 2)
                        bitMask = bitMask or 0x00000004
                    }
                    3 -> {
                        // The earlier apiLevel is passed as the previous value in case the element
                        // appears more than once.
                        apiLevel = input.decodeNullableSerializableElement(descriptor, 3, IntSerializer, apiLevel)
                        bitMask = bitMask or 0x00000008
                    }
                    else -> {
                        // Indices outside 0 to 3, other than the end marker, stop decoding with an
                        // error.
                        throw UnknownFieldException(index)
                    }
                }
            }
        }

        input.endStructure(descriptor)

        // Bit i set means element i was read. For example, input without apiLevel gives 0x07.
        if ((bitMask and 0x7) != 0x7) kotlinx.serialization.internal.throwMissingFieldException(bitMask, 0x7, descriptor)
        // After the mask check, the three strings are known to be assigned; a missing apiLevel
        // stays null.
        return DeviceInfo(brand = brand!!,  model = model!!,  osVersion = osVersion!!,  apiLevel = apiLevel)
    }

    override
    /**
     * Order must match the element indices, since the descriptor built with this serializer takes
     * its element descriptors from here.
     */
    fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer,
        IntSerializer.nullable
    )
}
