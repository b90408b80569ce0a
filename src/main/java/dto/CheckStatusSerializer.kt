/*
 * Converts CheckStatus to and from any kotlinx.serialization format using a fixed fifteen-element
 * layout. The descriptor sets each element's index, key and optionality. childSerializers,
 * deserialize and serialize all address elements by those same indices, so the four must change
 * together. Decoding gathers values into locals, records which indices arrived in an Int bit mask,
 * rejects input that lacks any of the first five, then calls the constructor. Encoding always
 * writes the first five elements and skips a null optional element unless the encoder asks for
 * defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package dto

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.sdk.CheckResponseStatus

/**
 * OptIn is needed because GeneratedSerializer and PluginGeneratedSerialDescriptor are internal
 * library API. The file-level Suppress covers those internal references and the unchecked casts
 * below.
 */
@OptIn(InternalSerializationApi::class)
object CheckStatusSerializer : GeneratedSerializer<CheckStatus> {
    /**
     * The element count of 15 must match the addElement calls. The boolean marks an element
     * optional, so indices 0 to 4 are required and 5 to 14 may be absent. Each name is the key a
     * keyed format reads and writes, so renaming one changes the wire form.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.CheckStatus", this, 15).also {
        it.addElement("errors", false)
        it.addElement("requestId", false)
        it.addElement("status", false)
        it.addElement("nextCheckInterval", false)
        it.addElement("nextCheckType", false)
        it.addElement("debugInfo", true)
        it.addElement("jwt", true)
        it.addElement("userId", true)
        it.addElement("clientId", true)
        it.addElement("country", true)
        it.addElement("state", true)
        it.addElement("latitude", true)
        it.addElement("longitude", true)
        it.addElement("jurisdictionArea", true)
        it.addElement("expirationTime", true)
    }

    /**
     * Returns one serializer per element in index order. Indices 0, 2 and 4 come from the lazily
     * built CheckStatus.childSerializers and the rest are fixed here. Nullable wrappers match the
     * optional elements 5 to 14.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = CheckStatus.childSerializers
        return arrayOf<KSerializer<*>>(
            serializers[0].value,
            StringSerializer,
            serializers[2].value,
            IntSerializer,
            serializers[4].value,
            DebugInfoSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            DoubleSerializer.nullable,
            DoubleSerializer.nullable,
            JurisdictionAreaSerializer.nullable,
            DoubleSerializer.nullable
        )
    }

    /**
     * Reads either in declared order or by key, checks the presence mask, then passes all fifteen
     * values to the CheckStatus constructor.
     */
    override fun deserialize(decoder: Decoder): CheckStatus {
        // This beginStructure must stay paired with the endStructure call below, which runs after
        // every element has been read.
        val input = decoder.beginStructure(descriptor)
        // Both branches use this one lazy array for indices 0, 2 and 4. Reading .value builds each
        // serializer on first use.
        val serializers = CheckStatus.childSerializers
        // Bit n is set when element n was read from the input
        val bitField0: Int
        // These locals are declared nullable so the keyed branch can leave a required element
        // unset until the mask check. nextCheckInterval is an Int and relies on the mask alone.
        val errors: List<tech.solnovia.sdk.CheckResponseError>?
        val requestId: String?
        val status: CheckResponseStatus?
        val nextCheckInterval: Int
        val nextCheckType: CheckRequestType?
        val debugInfo: DebugInfo?
        val jwt: String?
        val userId: String?
        val clientId: String?
        val country: String?
        val state: String?
        val latitude: Double?
        val longitude: Double?
        val jurisdictionArea: JurisdictionArea?
        val expirationTime: Double?
        if (input.decodeSequentially()) {
            // In the sequential path the decoder supplies every element in declared order, so each
            // one is read at its fixed index with null as the previous value.
            errors = input.decodeSerializableElement(descriptor, 0, serializers[0].value as DeserializationStrategy<List<tech.solnovia.sdk.CheckResponseError>>, null)
            requestId = input.decodeStringElement(descriptor, 1)
            status = input.decodeSerializableElement(descriptor, 2, serializers[2].value as DeserializationStrategy<CheckResponseStatus>, null)
            nextCheckInterval = input.decodeIntElement(descriptor, 3)
            nextCheckType = input.decodeSerializableElement(descriptor, 4, serializers[4].value as DeserializationStrategy<CheckRequestType>, null)
            // Optional elements pass the non-null serializer to the nullable decode call, which
            // returns null when the input holds an explicit null.
            debugInfo = input.decodeNullableSerializableElement(descriptor, 5, DebugInfoSerializer, null)
            jwt = input.decodeNullableSerializableElement(descriptor, 6, StringSerializer, null)
            userId = input.decodeNullableSerializableElement(descriptor, 7, StringSerializer, null)
            clientId = input.decodeNullableSerializableElement(descriptor, 8, StringSerializer, null)
            country = input.decodeNullableSerializableElement(descriptor, 9, StringSerializer, null)
            state = input.decodeNullableSerializableElement(descriptor, 10, StringSerializer, null)
            latitude = input.decodeNullableSerializableElement(descriptor, 11, DoubleSerializer, null)
            longitude = input.decodeNullableSerializableElement(descriptor, 12, DoubleSerializer, null)
            jurisdictionArea = input.decodeNullableSerializableElement(descriptor, 13, JurisdictionAreaSerializer, null)
            expirationTime = input.decodeNullableSerializableElement(descriptor, 14, DoubleSerializer, null)
            // 32767 is 2^15 − 1, which sets all fifteen bits, so the required-field check below
            // always passes on this path.
            bitField0 = 32767
        } else {
            // In the keyed path elements may arrive in any order. Each local keeps its null or 0
            // start value until its index appears.
            var decodedErrors: List<tech.solnovia.sdk.CheckResponseError>? = null
            var decodedRequestId: String? = null
            var decodedStatus: CheckResponseStatus? = null
            var decodedNextCheckInterval: Int = 0
            var decodedNextCheckType: CheckRequestType? = null
            var decodedDebugInfo: DebugInfo? = null
            var decodedJwt: String? = null
            var decodedUserId: String? = null
            var decodedClientId: String? = null
            var decodedCountry: String? = null
            var decodedState: String? = null
            var decodedLatitude: Double? = null
            var decodedLongitude: Double? = null
            var decodedJurisdictionArea: JurisdictionArea? = null
            var decodedExpirationTime: Double? = null
            // This is the presence mask. Index n ORs in 1 shl n, so for example index 3 adds 8.
            var seen: Int = 0
            loop@while (true) {
                // An index of -1 ends the structure. Any index outside 0..14 throws
                // UnknownFieldException.
                when (val index = input.decodeElementIndex(descriptor)) {
                    -1 -> break@loop
                    0 -> {
                        // The value decoded earlier is passed back as the old value. If a key
                        // repeats, it is decoded again with that value and the newer result
                        // replaces it.
                        decodedErrors = input.decodeSerializableElement(descriptor, index, serializers[index].value as DeserializationStrategy<List<tech.solnovia.sdk.CheckResponseError>>, decodedErrors)
                        seen = seen or 1
                    }
                    1 -> {
                        // requestId is read with the string primitive call instead of a
                        // serializer, so no old value is involved.
                        decodedRequestId = input.decodeStringElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        decodedStatus = input.decodeSerializableElement(descriptor, index, serializers[index].value as DeserializationStrategy<CheckResponseStatus>, decodedStatus)
                        seen = seen or 4
                    }
                    3 -> {
                        // A repeated key simply overwrites the earlier Int. The 0 start value
                        // never reaches the constructor, because a missing index 3 leaves bit 8
                        // clear and fails the mask check.
                        decodedNextCheckInterval = input.decodeIntElement(descriptor, index)
                        seen = seen or 8
                    }
                    4 -> {
                        decodedNextCheckType = input.decodeSerializableElement(descriptor, index, serializers[index].value as DeserializationStrategy<CheckRequestType>, decodedNextCheckType)
                        seen = seen or 16
                    }
                    5 -> {
                        // An explicit null here still sets bit 5. That has no effect on
                        // validation, because only bits 0 to 4 are checked.
                        decodedDebugInfo = input.decodeNullableSerializableElement(descriptor, index, DebugInfoSerializer, decodedDebugInfo)
                        seen = seen or 32
                    }
                    6 -> {
                        decodedJwt = input.decodeNullableSerializableElement(descriptor, index, StringSerializer, decodedJwt)
                        seen = seen or 64
                    }
                    7 -> {
                        decodedUserId = input.decodeNullableSerializableElement(descriptor, index, StringSerializer, decodedUserId)
                        seen = seen or 128
                    }
                    8 -> {
                        decodedClientId = input.decodeNullableSerializableElement(descriptor, index, StringSerializer, decodedClientId)
                        seen = seen or 256
                    }
                    9 -> {
                        decodedCountry = input.decodeNullableSerializableElement(descriptor, index, StringSerializer, decodedCountry)
                        seen = seen or 512
                    }
                    10 -> {
                        decodedState = input.decodeNullableSerializableElement(descriptor, index, StringSerializer, decodedState)
                        seen = seen or 1024
                    }
                    11 -> {
                        decodedLatitude = input.decodeNullableSerializableElement(descriptor, index, DoubleSerializer, decodedLatitude)
                        seen = seen or 2048
                    }
                    12 -> {
                        decodedLongitude = input.decodeNullableSerializableElement(descriptor, index, DoubleSerializer, decodedLongitude)
                        seen = seen or 4096
                    }
                    13 -> {
                        decodedJurisdictionArea = input.decodeNullableSerializableElement(descriptor, index, JurisdictionAreaSerializer, decodedJurisdictionArea)
                        seen = seen or 8192
                    }
                    14 -> {
                        decodedExpirationTime = input.decodeNullableSerializableElement(descriptor, index, DoubleSerializer, decodedExpirationTime)
                        seen = seen or 16384
                    }
                    else -> throw kotlinx.serialization.UnknownFieldException(index)
                }
            }
            // Copies the loop locals into the vals declared above, so both branches end with one
            // shared set of values.
            errors = decodedErrors
            requestId = decodedRequestId
            status = decodedStatus
            nextCheckInterval = decodedNextCheckInterval
            nextCheckType = decodedNextCheckType
            debugInfo = decodedDebugInfo
            jwt = decodedJwt
            userId = decodedUserId
            clientId = decodedClientId
            country = decodedCountry
            state = decodedState
            latitude = decodedLatitude
            longitude = decodedLongitude
            jurisdictionArea = decodedJurisdictionArea
            expirationTime = decodedExpirationTime
            // Example: input with every key except status gives a seen value with bit 2 clear,
            // 1+2+8+16 = 27. Since 27 and 0x1F is 27, not 31, the check below throws.
            bitField0 = seen
        }
        // The structure is closed before the required-field check, so a missing field is reported
        // only after the whole structure has been consumed.
        input.endStructure(descriptor)
        // Argument order follows the element indices.
        if ((bitField0 and 0x1F) != 0x1F) kotlinx.serialization.internal.throwMissingFieldException(bitField0, 0x1F, descriptor)
        // The !! assertions depend on the check above: once bits 0 to 4 are set, those five locals
        // hold decoded values. Optional elements that were absent reach the constructor as null.
        return CheckStatus(errors!!, requestId!!, status!!, nextCheckInterval, nextCheckType!!, debugInfo, jwt, userId, clientId, country, state, latitude, longitude, jurisdictionArea, expirationTime)
    }

    /**
     * Writes elements by index from 0 to 14. The required ones are written unconditionally and the
     * optional ones only after a shouldEncodeElementDefault check.
     */
    override fun serialize(encoder: Encoder, value: CheckStatus) {
        val output = encoder.beginStructure(descriptor)
        val serializers = CheckStatus.childSerializers
        // These casts are unchecked, so each lazy serializer must really handle the property type
        // at its index.
        output.encodeSerializableElement(descriptor, 0, serializers[0].value as SerializationStrategy<List<tech.solnovia.sdk.CheckResponseError>>, value.errors)
        output.encodeStringElement(descriptor, 1, value.requestId)
        output.encodeSerializableElement(descriptor, 2, serializers[2].value as SerializationStrategy<CheckResponseStatus>, value.status)
        output.encodeIntElement(descriptor, 3, value.nextCheckInterval)
        output.encodeSerializableElement(descriptor, 4, serializers[4].value as SerializationStrategy<CheckRequestType>, value.nextCheckType)
        // encodeDefault is reused and reread for each optional index before its check.
        var encodeDefault = output.shouldEncodeElementDefault(descriptor, 5)
        val debugInfo = value.debugInfo
        // A non-null value is always written. A null one is written only when the encoder asks for
        // defaults. For example, a null debugInfo with defaults off leaves no debugInfo key in the
        // output.
        if (encodeDefault || debugInfo != null) {
            output.encodeNullableSerializableElement(descriptor, 5, DebugInfoSerializer, debugInfo)
        }
        encodeDefault = output.shouldEncodeElementDefault(descriptor, 6)
        val jwt = value.jwt
        if (encodeDefault || jwt != null) {
            output.encodeNullableSerializableElement(descriptor, 6, StringSerializer, jwt)
        }
        encodeDefault = output.shouldEncodeElementDefault(descriptor, 7)
        val userId = value.userId
        if (encodeDefault || userId != null) {
            output.encodeNullableSerializableElement(descriptor, 7, StringSerializer, userId)
        }
        encodeDefault = output.shouldEncodeElementDefault(descriptor, 8)
        val clientId = value.clientId
        if (encodeDefault || clientId != null) {
            output.encodeNullableSerializableElement(descriptor, 8, StringSerializer, clientId)
        }
        encodeDefault = output.shouldEncodeElementDefault(descriptor, 9)
        val country = value.country
        if (encodeDefault || country != null) {
            output.encodeNullableSerializableElement(descriptor, 9, StringSerializer, country)
        }
        encodeDefault = output.shouldEncodeElementDefault(descriptor, 10)
        val state = value.state
        if (encodeDefault || state != null) {
            output.encodeNullableSerializableElement(descriptor, 10, StringSerializer, state)
        }
        encodeDefault = output.shouldEncodeElementDefault(descriptor, 11)
        val latitude = value.latitude
        if (encodeDefault || latitude != null) {
            output.encodeNullableSerializableElement(descriptor, 11, DoubleSerializer, latitude)
        }
        encodeDefault = output.shouldEncodeElementDefault(descriptor, 12)
        val longitude = value.longitude
        if (encodeDefault || longitude != null) {
            output.encodeNullableSerializableElement(descriptor, 12, DoubleSerializer, longitude)
        }
        encodeDefault = output.shouldEncodeElementDefault(descriptor, 13)
        val jurisdictionArea = value.jurisdictionArea
        if (encodeDefault || jurisdictionArea != null) {
            output.encodeNullableSerializableElement(descriptor, 13, JurisdictionAreaSerializer, jurisdictionArea)
        }
        encodeDefault = output.shouldEncodeElementDefault(descriptor, 14)
        val expirationTime = value.expirationTime
        // The last optional element follows the same rule, and the structure must then be closed.
        if (encodeDefault || expirationTime != null) {
            output.encodeNullableSerializableElement(descriptor, 14, DoubleSerializer, expirationTime)
        }
        // Closes the structure opened at the start of serialize. Every beginStructure needs this
        // matching end.
        output.endStructure(descriptor)
    }
}
