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
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Reads and writes a two-element structure: a list of JurisdictionArea values and a DebugInfo,
 * both required.
 */
internal object JurisdictionAreaDictionaryResponseSerializer : GeneratedSerializer<JurisdictionAreaDictionaryResponse> {
    override
    /**
     * Neither element is marked optional, so encode always writes both and decode needs mask 0x3.
     */
    val descriptor: PluginGeneratedSerialDescriptor = run {
        val serialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.JurisdictionAreaDictionaryResponse",
                                                          this, 2)
        serialDescriptor.addElement("jurisdictionAreas", false)
        serialDescriptor.addElement("debugInfo", false)
        serialDescriptor
    }

    override
    fun serialize(encoder: Encoder, value: JurisdictionAreaDictionaryResponse) {
        val output = encoder.beginStructure(descriptor)
        // Entry 0 of JurisdictionAreaDictionaryResponse.serializers supplies the list serializer
        // for element 0, and the cast lets it take the value without a type parameter. debugInfo
        // uses DebugInfoSerializer directly.
        val jurisdictionAreasSerializer: SerializationStrategy<Any?> = JurisdictionAreaDictionaryResponse.serializers[0].value as SerializationStrategy<Any?>
        output.encodeSerializableElement(descriptor, 0, jurisdictionAreasSerializer, value.jurisdictionAreas)
        output.encodeSerializableElement(descriptor, 1, DebugInfoSerializer, value.debugInfo)
        output.endStructure(descriptor)
    }

    override
    fun deserialize(decoder: Decoder): JurisdictionAreaDictionaryResponse {
        var jurisdictionAreas:List<JurisdictionArea>? = null
        var debugInfo:DebugInfo? = null
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        val serializers: Array<Lazy<KSerializer<*>>> = JurisdictionAreaDictionaryResponse.serializers
        // The same list serializer is fetched once before decoding and reused on both decoding
        // paths.
        val jurisdictionAreasSerializer: KSerializer<Any?> = serializers[0].value as KSerializer<Any?>
        var bitMask = 0
        // A decoder that returns true here supplies both elements in order, so both are read and
        // the mask is set to 0x3 directly.
        if (input.decodeSequentially())
        {
            jurisdictionAreas = input.decodeSerializableElement(descriptor, 0,
                                                                jurisdictionAreasSerializer) as List<JurisdictionArea>
            debugInfo = input.decodeSerializableElement(descriptor, 1, DebugInfoSerializer)
            bitMask = 0x00000003
        }
        else
        {
            // Otherwise each index reported sets its bit. -1 ends the loop, and any other unknown
            // index throws.
            mainLoop@ while(true)
            {
                when (val index = input.decodeElementIndex(descriptor)){
                    -1 -> break@mainLoop
                    0 -> {
                        // The list read so far is passed back, so a format that sends this element
                        // more than once can merge it with the earlier value.
                        jurisdictionAreas = input.decodeSerializableElement(descriptor, 0,
                                                                            jurisdictionAreasSerializer, jurisdictionAreas) as List<JurisdictionArea>
                        bitMask = bitMask or 0x00000001
                    }
                    1 -> {
                        // As with the list, a repeated debugInfo element receives the value
                        // decoded before it.
                        debugInfo = input.decodeSerializableElement(descriptor, 1, DebugInfoSerializer, debugInfo)
                        bitMask = bitMask or 0x00000002
                    }
                    else -> {
                        throw UnknownFieldException(index)
                    }
                }
            }
        }

        input.endStructure(descriptor)

        // Example: a response without debugInfo gives mask 0x1, and both elements are required.
        if ((bitMask and 0x3) != 0x3) kotlinx.serialization.internal.throwMissingFieldException(bitMask, 0x3, descriptor)
        // Once both bits are confirmed, both variables are non-null and the assertions hold.
        return JurisdictionAreaDictionaryResponse(jurisdictionAreas = jurisdictionAreas!!,
                                                  debugInfo = debugInfo!!)
    }

    override
    /**
     * Entries follow element indices 0 and 1, because the descriptor built with this serializer
     * reads its element descriptors from this array.
     */
    fun childSerializers(): Array<KSerializer<*>> {
        val serializers = JurisdictionAreaDictionaryResponse.serializers
        return arrayOf(
            serializers[0].value,
            DebugInfoSerializer
        )
    }
}
