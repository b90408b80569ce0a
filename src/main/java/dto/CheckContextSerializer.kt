/*
 * Converts CheckContext to and from any kotlinx.serialization format through a fixed descriptor of
 * sixteen named elements, whose indices tie together the descriptor, childSerializers, deserialize
 * and serialize. Four elements are required: sdkMode, platform, userId and deviceId. The other
 * twelve are optional and nullable, so they decode to null when absent and are written only when
 * non-null or when the format asks for defaults. Elements 0, 1 and 2 use serializers taken from
 * the lazy CheckContext.serializers array, and the rest use the built-in String and Boolean
 * serializers. Moving an element means changing the same index in all four members.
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
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import model.SessionMode
import tech.solnovia.dto.CheckRequestType

object CheckContextSerializer : GeneratedSerializer<CheckContext> {
    /**
     * The second argument of each addElement marks the element as optional, and the order of the
     * calls fixes the element index, so checkType is 0 and regionChange is 15. The count of 16
     * passed to the constructor must equal the number of addElement calls.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.solnovia.dto.CheckContext", this, 16).apply {
            addElement("checkType", true)
            addElement("sdkMode", false)
            addElement("licenseType", true)
            addElement("mobileVersion", true)
            addElement("platform", false)
            addElement("jurisdictionAreaId", true)
            addElement("clientId", true)
            addElement("clientBrandId", true)
            addElement("userId", false)
            addElement("sessionId", true)
            addElement("requestId", true)
            addElement("deviceId", false)
            addElement("jsVersion", true)
            addElement("customData", true)
            addElement("initialRequestId", true)
            addElement("regionChange", true)
        }

    /**
     * Returns one serializer per element in index order, so position 4 serves platform. Nullable
     * wrappers match the optional elements, and the four plain entries match the required ones.
     * Entries 0 and 2 are cast to KSerializer<Any> only so that the nullable extension, which
     * needs a non-null type argument, can be applied.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = CheckContext.serializers
        val stringSerializer = StringSerializer
        return arrayOf(
            (serializers[0].value as KSerializer<Any>).nullable, serializers[1].value, (serializers[2].value as KSerializer<Any>).nullable,
            stringSerializer.nullable, stringSerializer, stringSerializer.nullable, stringSerializer.nullable, stringSerializer.nullable,
            stringSerializer, stringSerializer.nullable, stringSerializer.nullable, stringSerializer, stringSerializer.nullable,
            stringSerializer.nullable, stringSerializer.nullable, BooleanSerializer.nullable,
        )
    }


    /**
     * Reads a CheckContext in one of two ways: in a single fixed pass when the format promises
     * elements in descriptor order, or by asking the decoder for each next index until
     * DECODE_DONE. It then checks that every required element was seen and builds the object.
     */
    override fun deserialize(decoder: Decoder): CheckContext {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        val serializers = CheckContext.serializers
        // bit i is set once element i has been read
        var bitMask = 0
        // Each slot starts as null, so an optional element that never appears stays null in the
        // result. The slots for elements 0 to 2 are typed Any? because their serializers come
        // untyped from the shared array.
        var checkType: Any? = null
        var sdkMode: Any? = null
        var licenseType: Any? = null
        var mobileVersion: String? = null
        var platform: String? = null
        var jurisdictionAreaId: String? = null
        var clientId: String? = null
        var clientBrandId: String? = null
        var userId: String? = null
        var sessionId: String? = null
        var requestId: String? = null
        var deviceId: String? = null
        var jsVersion: String? = null
        var customData: String? = null
        var initialRequestId: String? = null
        var regionChange: Boolean? = null

        with(input) {
            // decodeSequentially is true only for formats that supply every element exactly once
            // in descriptor order; otherwise the loop below accepts elements in any order and any
            // subset.
            if (decodeSequentially()) {
                checkType = decodeNullableSerializableElement(desc, 0, serializers[0].value, checkType)
                sdkMode = decodeSerializableElement(desc, 1, serializers[1].value, sdkMode)
                licenseType = decodeNullableSerializableElement(desc, 2, serializers[2].value, licenseType)
                mobileVersion = decodeNullableSerializableElement(desc, 3, StringSerializer, mobileVersion)
                platform = decodeStringElement(desc, 4)
                jurisdictionAreaId = decodeNullableSerializableElement(desc, 5, StringSerializer, jurisdictionAreaId)
                clientId = decodeNullableSerializableElement(desc, 6, StringSerializer, clientId)
                clientBrandId = decodeNullableSerializableElement(desc, 7, StringSerializer, clientBrandId)
                userId = decodeStringElement(desc, 8)
                sessionId = decodeNullableSerializableElement(desc, 9, StringSerializer, sessionId)
                requestId = decodeNullableSerializableElement(desc, 10, StringSerializer, requestId)
                deviceId = decodeStringElement(desc, 11)
                jsVersion = decodeNullableSerializableElement(desc, 12, StringSerializer, jsVersion)
                customData = decodeNullableSerializableElement(desc, 13, StringSerializer, customData)
                initialRequestId = decodeNullableSerializableElement(desc, 14, StringSerializer, initialRequestId)
                regionChange = decodeNullableSerializableElement(desc, 15, BooleanSerializer, regionChange)
                // Sequential decoding has read all sixteen elements, so the sixteen low bits are
                // set at once; since 0xffff and 0x912 equals 0x912, the required check below
                // passes.
                bitMask = 0xffff
            } else loop@ while (true) {
                // A key seen twice overwrites the earlier value, and the current slot value is
                // handed to the decoder as the previous value. Any index other than DECODE_DONE or
                // 0 to 15 ends decoding with UnknownFieldException.
                val index = decodeElementIndex(desc)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    // Each branch sets the bit 1 shl index; for example, index 8 (userId) sets
                    // 0x100 and index 15 (regionChange) sets 0x8000.
                    0 -> { checkType = decodeNullableSerializableElement(desc, 0, serializers[0].value, checkType); bitMask = bitMask or 0x1 }
                    1 -> { sdkMode = decodeSerializableElement(desc, 1, serializers[1].value, sdkMode); bitMask = bitMask or 0x2 }
                    2 -> { licenseType = decodeNullableSerializableElement(desc, 2, serializers[2].value, licenseType); bitMask = bitMask or 0x4 }
                    3 -> { mobileVersion = decodeNullableSerializableElement(desc, 3, StringSerializer, mobileVersion); bitMask = bitMask or 0x8 }
                    4 -> { platform = decodeStringElement(desc, 4); bitMask = bitMask or 0x10 }
                    5 -> { jurisdictionAreaId = decodeNullableSerializableElement(desc, 5, StringSerializer, jurisdictionAreaId); bitMask = bitMask or 0x20 }
                    6 -> { clientId = decodeNullableSerializableElement(desc, 6, StringSerializer, clientId); bitMask = bitMask or 0x40 }
                    7 -> { clientBrandId = decodeNullableSerializableElement(desc, 7, StringSerializer, clientBrandId); bitMask = bitMask or 0x80 }
                    8 -> { userId = decodeStringElement(desc, 8); bitMask = bitMask or 0x100 }
                    9 -> { sessionId = decodeNullableSerializableElement(desc, 9, StringSerializer, sessionId); bitMask = bitMask or 0x200 }
                    10 -> { requestId = decodeNullableSerializableElement(desc, 10, StringSerializer, requestId); bitMask = bitMask or 0x400 }
                    11 -> { deviceId = decodeStringElement(desc, 11); bitMask = bitMask or 0x800 }
                    12 -> { jsVersion = decodeNullableSerializableElement(desc, 12, StringSerializer, jsVersion); bitMask = bitMask or 0x1000 }
                    13 -> { customData = decodeNullableSerializableElement(desc, 13, StringSerializer, customData); bitMask = bitMask or 0x2000 }
                    14 -> { initialRequestId = decodeNullableSerializableElement(desc, 14, StringSerializer, initialRequestId); bitMask = bitMask or 0x4000 }
                    15 -> { regionChange = decodeNullableSerializableElement(desc, 15, BooleanSerializer, regionChange); bitMask = bitMask or 0x8000 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        // Closes the structure opened by beginStructure in both decoding modes, before the
        // required-field check runs.
        input.endStructure(desc)
        // The mask tells which elements were read. The required ones, sdkMode, platform, userId and
        // deviceId, give 0x2 or 0x10 or 0x100 or 0x800 = 0x912.
        if ((bitMask and 0x912) != 0x912) kotlinx.serialization.internal.throwMissingFieldException(bitMask, 0x912, desc)
        // The casts give the untyped slots for elements 0 to 2 their types. The !! on platform,
        // userId and deviceId cannot fail here, because the mask check above confirms each was
        // read by decodeStringElement, which returns a non-null String.
        return CheckContext(
            checkType as CheckRequestType?,
            sdkMode as SessionMode,
            licenseType as LicenseType?,
            mobileVersion,
            platform!!,
            jurisdictionAreaId,
            clientId,
            clientBrandId,
            userId!!,
            sessionId,
            requestId,
            deviceId!!,
            jsVersion,
            customData,
            initialRequestId,
            regionChange,
        )
    }


    /**
     * Writes the elements in index order. The four required elements are written unconditionally,
     * while each optional one is written only if it is non-null or shouldEncodeElementDefault asks
     * for defaults. For example, a context with a null sessionId produces no sessionId entry
     * unless the format requests defaults.
     */
    override fun serialize(encoder: Encoder, value: CheckContext) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        val serializers = CheckContext.serializers
        if (output.shouldEncodeElementDefault(desc, 0) || value.checkType != null)
            output.encodeNullableSerializableElement(desc, 0, serializers[0].value, value.checkType)
        output.encodeSerializableElement(desc, 1, serializers[1].value, value.sdkMode)
        if (output.shouldEncodeElementDefault(desc, 2) || value.licenseType != null)
            output.encodeNullableSerializableElement(desc, 2, serializers[2].value, value.licenseType)
        if (output.shouldEncodeElementDefault(desc, 3) || value.mobileVersion != null)
            output.encodeNullableSerializableElement(desc, 3, StringSerializer, value.mobileVersion)
        output.encodeStringElement(desc, 4, value.platform)
        if (output.shouldEncodeElementDefault(desc, 5) || value.jurisdictionAreaId != null)
            output.encodeNullableSerializableElement(desc, 5, StringSerializer, value.jurisdictionAreaId)
        if (output.shouldEncodeElementDefault(desc, 6) || value.clientId != null)
            output.encodeNullableSerializableElement(desc, 6, StringSerializer, value.clientId)
        if (output.shouldEncodeElementDefault(desc, 7) || value.clientBrandId != null)
            output.encodeNullableSerializableElement(desc, 7, StringSerializer, value.clientBrandId)
        output.encodeStringElement(desc, 8, value.userId)
        if (output.shouldEncodeElementDefault(desc, 9) || value.sessionId != null)
            output.encodeNullableSerializableElement(desc, 9, StringSerializer, value.sessionId)
        if (output.shouldEncodeElementDefault(desc, 10) || value.requestId != null)
            output.encodeNullableSerializableElement(desc, 10, StringSerializer, value.requestId)
        output.encodeStringElement(desc, 11, value.deviceId)
        if (output.shouldEncodeElementDefault(desc, 12) || value.jsVersion != null)
            output.encodeNullableSerializableElement(desc, 12, StringSerializer, value.jsVersion)
        if (output.shouldEncodeElementDefault(desc, 13) || value.customData != null)
            output.encodeNullableSerializableElement(desc, 13, StringSerializer, value.customData)
        if (output.shouldEncodeElementDefault(desc, 14) || value.initialRequestId != null)
            output.encodeNullableSerializableElement(desc, 14, StringSerializer, value.initialRequestId)
        if (output.shouldEncodeElementDefault(desc, 15) || value.regionChange != null)
            output.encodeNullableSerializableElement(desc, 15, BooleanSerializer, value.regionChange)
        // Closes the structure opened at the start of serialize, and must follow the last element
        // written.
        output.endStructure(desc)
    }
}
