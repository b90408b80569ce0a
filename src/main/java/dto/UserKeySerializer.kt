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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Reads and writes UserKey: two required strings, deviceId and userId, plus an optional nullable
 * string and an optional nullable JurisdictionArea.
 */
internal object UserKeySerializer : GeneratedSerializer<UserKey> {
    override
    /**
     * clientBrand and jurisdictionArea are flagged optional. This is why the mask check needs only
     * bits 0 and 1, and why encode may skip them.
     */
    val descriptor: PluginGeneratedSerialDescriptor = run {
        val serialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.UserKey", this, 4)
        serialDescriptor.addElement("deviceId", false)
        serialDescriptor.addElement("userId", false)
        serialDescriptor.addElement("clientBrand", true)
        serialDescriptor.addElement("jurisdictionArea", true)
        serialDescriptor
    }

    override
    fun serialize(encoder: Encoder, value: UserKey) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.deviceId)
        output.encodeStringElement(descriptor, 1, value.userId)
        // Each optional element is written when the format wants defaults or the value is
        // non-null. A null clientBrand under a format that omits defaults produces no element at
        // index 2.
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.clientBrand != null)
            output.encodeNullableSerializableElement(descriptor, 2, StringSerializer, value.clientBrand)
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.jurisdictionArea != null)
            // jurisdictionArea goes through JurisdictionAreaSerializer, and the nullable-element
            // call handles a null value.
            output.encodeNullableSerializableElement(descriptor, 3, JurisdictionAreaSerializer, value.jurisdictionArea)
        output.endStructure(descriptor)
    }

    override
    fun deserialize(decoder: Decoder): UserKey {
        var deviceId:String? = null
        var userId:String? = null
        var clientBrand:String? = null
        var jurisdictionArea:JurisdictionArea? = null
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        var bitMask = 0
        // A decoder that returns true here delivers all four elements in order, including both
        // optional ones, so the mask is set to 0xF.
        if (input.decodeSequentially())
        {
            deviceId = input.decodeStringElement(descriptor, 0)
            userId = input.decodeStringElement(descriptor, 1)
            clientBrand = input.decodeNullableSerializableElement(descriptor, 2, StringSerializer)
            jurisdictionArea = input.decodeNullableSerializableElement(descriptor, 3, JurisdictionAreaSerializer)
            bitMask = 0x0000000F
        }
        else
        {
            // Otherwise each reported index sets its bit, so input carrying deviceId, userId and
            // jurisdictionArea gives 0x1 | 0x2 | 0x8 = 0xB. -1 ends the loop.
            mainLoop@ while(true)
            {
                when (val index = input.decodeElementIndex(descriptor)){
                    -1 -> break@mainLoop
                    0 -> {
                        deviceId = input.decodeStringElement(descriptor, 0)
                        bitMask = bitMask or 0x00000001
                    }
                    1 -> {
                        userId = input.decodeStringElement(descriptor, 1)
                        bitMask = bitMask or 0x00000002
                    }
                    2 -> {
                        // The previous value is passed in so a format that repeats the element can
                        // merge or replace it.
                        clientBrand = input.decodeNullableSerializableElement(descriptor, 2, StringSerializer, clientBrand)
                        bitMask = bitMask or 0x00000004
                    }
                    3 -> {
                        jurisdictionArea = input.decodeNullableSerializableElement(descriptor, 3, JurisdictionAreaSerializer, jurisdictionArea)
                        bitMask = bitMask or 0x00000008
                    }
                    else -> {
                        // An index outside 0 to 3, other than -1, stops decoding with an error.
                        throw UnknownFieldException(index)
                    }
                }
            }
        }

        input.endStructure(descriptor)

        // Example: input with only deviceId and userId gives mask 0x3. Both optional fields then
        // stay null.
        if ((bitMask and 0x3) != 0x3) kotlinx.serialization.internal.throwMissingFieldException(bitMask, 0x3, descriptor)
        // The non-null assertions rely on the mask check having confirmed bits 0 and 1.
        return UserKey(deviceId = deviceId!!,  userId = userId!!,  clientBrand = clientBrand,  jurisdictionArea = jurisdictionArea)
    }

    override
    /**
     * Element order here must match the indices, and the nullable wrappers mirror the optional
     * fields, because the descriptor takes its element descriptors from this array.
     */
    fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer.nullable,
        JurisdictionAreaSerializer.nullable
    )
}
