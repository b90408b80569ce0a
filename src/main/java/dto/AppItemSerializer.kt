// Uses the library's internal serializers, as plugin-generated code does.
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Reads and writes AppItem as a nine-element structure against the descriptor below. Encoding and
 * decoding must use the same index for each field, and the required-field mask in deserialize
 * depends on which elements are marked optional there.
 */
internal object AppItemSerializer : GeneratedSerializer<AppItem> {
    override
    /**
     * Elements get indices 0 to 8 in the order they are added, and the count of 9 must match these
     * calls. The second argument marks an element optional. Only name (6) and localId (8) are
     * optional, so only they may be skipped on encode or absent on decode.
     */
    val descriptor: PluginGeneratedSerialDescriptor = run {
        val serialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.AppItem", this, 9)
        serialDescriptor.addElement("adId", false)
        serialDescriptor.addElement("packageName", false)
        serialDescriptor.addElement("flags", false)
        serialDescriptor.addElement("permissions", false)
        serialDescriptor.addElement("enabled", false)
        serialDescriptor.addElement("category", false)
        serialDescriptor.addElement("name", true)
        serialDescriptor.addElement("timestamp", false)
        serialDescriptor.addElement("localId", true)
        serialDescriptor
    }

    override
    fun serialize(encoder: Encoder, value: AppItem) {
        val output = encoder.beginStructure(descriptor)
        // The permissions serializer comes from entry 3 of AppItem.serializers, matching element
        // index 3. The cast to Any? lets it take the field value without a type parameter.
        val permissionsSerializer: SerializationStrategy<Any?> = AppItem.serializers[3].value as SerializationStrategy<Any?>
        output.encodeStringElement(descriptor, 0, value.adId)
        output.encodeStringElement(descriptor, 1, value.packageName)
        output.encodeIntElement(descriptor, 2, value.flags)
        output.encodeSerializableElement(descriptor, 3, permissionsSerializer, value.permissions)
        output.encodeBooleanElement(descriptor, 4, value.enabled)
        output.encodeIntElement(descriptor, 5, value.category)
        // An optional element is written when the format asks for defaults or the value is
        // non-null. With a null name and a format that omits defaults, element 6 is left out
        // entirely, and localId below follows the same rule.
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.name != null)
            output.encodeNullableSerializableElement(descriptor, 6, StringSerializer, value.name)
        output.encodeLongElement(descriptor, 7, value.timestamp)
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.localId != null)
            output.encodeNullableSerializableElement(descriptor, 8, LongSerializer, value.localId)
        output.endStructure(descriptor)
    }

    override
    fun deserialize(decoder: Decoder): AppItem {
        // Required fields start as null or zero placeholders; the mask check after decoding, not
        // these initial values, decides whether the input supplied them.
        var adId:String? = null
        var packageName:String? = null
        var flags:Int = 0
        var permissions:List<String>? = null
        var enabled:Boolean = false
        var category:Int = 0
        var name:String? = null
        var timestamp:Long = 0
        var localId:Long? = null
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        val serializers: Array<Lazy<KSerializer<*>>> = AppItem.serializers
        val permissionsSerializer: KSerializer<Any?> = serializers[3].value as KSerializer<Any?>
        var bitMask = 0
        // A decoder that returns true here delivers every element once, in index order. All nine
        // are read directly, and the mask is set to 0x1FF (bits 0 to 8) without per-element
        // tracking.
        if (input.decodeSequentially())
        {
            adId = input.decodeStringElement(descriptor, 0)
            packageName = input.decodeStringElement(descriptor, 1)
            flags = input.decodeIntElement(descriptor, 2)
            permissions = input.decodeSerializableElement(descriptor, 3, permissionsSerializer) as List<String>
            enabled = input.decodeBooleanElement(descriptor, 4)
            category = input.decodeIntElement(descriptor, 5)
            name = input.decodeNullableSerializableElement(descriptor, 6, StringSerializer)
            timestamp = input.decodeLongElement(descriptor, 7)
            localId = input.decodeNullableSerializableElement(descriptor, 8, LongSerializer)
            bitMask = 0x000001FF
        }
        else
        {
            // Otherwise the decoder names each element by index until it returns -1, and bit i
            // records that element i was seen. For example, input holding only adId and flags
            // gives 0x1 | 0x4 = 0x5.
            mainLoop@ while(true)
            {
                when (val index = input.decodeElementIndex(descriptor)){
                    -1 -> break@mainLoop
                    0 -> {
                        adId = input.decodeStringElement(descriptor, 0)
                        bitMask = bitMask or 0x00000001
                    }
                    1 -> {
                        packageName = input.decodeStringElement(descriptor, 1)
                        bitMask = bitMask or 0x00000002
                    }
                    2 -> {
                        flags = input.decodeIntElement(descriptor, 2)
                        bitMask = bitMask or 0x00000004
                    }
                    3 -> {
                        // The value read so far is passed back in, so a format that delivers
                        // permissions more than once can combine it with the earlier result.
                        permissions = input.decodeSerializableElement(descriptor, 3, permissionsSerializer, permissions) as List<String>
                        bitMask = bitMask or 0x00000008
                    }
                    4 -> {
                        enabled = input.decodeBooleanElement(descriptor, 4)
                        bitMask = bitMask or 0x00000010
                    }
                    5 -> {
                        category = input.decodeIntElement(descriptor, 5)
                        bitMask = bitMask or 0x00000020
                    }
                    6 -> {
                        name = input.decodeNullableSerializableElement(descriptor, 6, StringSerializer, name)
                        bitMask = bitMask or 0x00000040
                    }
                    7 -> {
                        timestamp = input.decodeLongElement(descriptor, 7)
                        bitMask = bitMask or 0x00000080
                    }
                    8 -> {
                        localId = input.decodeNullableSerializableElement(descriptor, 8, LongSerializer, localId)
                        bitMask = bitMask or 0x00000100
                    }
                    else -> {
                        // Any index other than -1 and 0 to 8 aborts decoding.
                        throw UnknownFieldException(index)
                    }
                }
            }
        }

        input.endStructure(descriptor)

        // 0xBF sets bits 0 to 5 and bit 7, which is every element except name (6) and localId (8).
        // Input missing only timestamp gives 0x17F, and 0x17F and 0xBF is 0x3F, so decoding fails;
        // input without name and localId gives exactly 0xBF and passes.
        if ((bitMask and 0xBF) != 0xBF) kotlinx.serialization.internal.throwMissingFieldException(bitMask, 0xBF, descriptor)
        // The mask check guarantees adId, packageName and permissions were assigned, so these
        // non-null assertions hold. Absent name or localId arrive as null.
        return AppItem(adId = adId!!,  packageName = packageName!!,  flags = flags,  permissions = permissions!!,  enabled = enabled,  category = category,  name = name,  timestamp = timestamp,  localId = localId)
    }

    override
    /**
     * The descriptor was built with this serializer and takes its element descriptors from this
     * array, so entry i must describe element i. The nullable wrappers mirror the optional name
     * and localId.
     */
    fun childSerializers(): Array<KSerializer<*>> {
        val serializers = AppItem.serializers
        return arrayOf(
            StringSerializer,
            StringSerializer,
            IntSerializer,
            serializers[3].value,
            BooleanSerializer,
            IntSerializer,
            StringSerializer.nullable,
            LongSerializer,
            LongSerializer.nullable
        )
    }
}
