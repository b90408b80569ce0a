@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Both properties may be null, yet both keys are required.
 */
internal object AudioSessionPortSerializer : GeneratedSerializer<AudioSessionPort> {

    override val descriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.AudioSessionPort", this, 2)

    init {
        // Passing false means neither key may be omitted. An explicit null is still accepted.
        descriptor.addElement("type", false)
        descriptor.addElement("source", false)
    }

    /**
     * The nullable wrappers describe both elements as nullable strings to the format.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(
        StringSerializer.nullable,
        StringSerializer.nullable
    )

    override fun deserialize(decoder: Decoder): AudioSessionPort = decoder.run {
        var bitMask0 = 0
        var type: String? = null
        var source: String? = null

        beginStructure(descriptor).run {
            // if sequential decoding is supported
            if (decodeSequentially()) {
                // decodeNullableSerializableElement handles the null marker itself, so the plain
                // StringSerializer is passed.
                type = decodeNullableSerializableElement(descriptor, 0, StringSerializer, null)
                source = decodeNullableSerializableElement(descriptor, 1, StringSerializer, null)
                bitMask0 = 3
            } else {
                // sequential decoding not supported
                inner@ while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        // decoding finished
                        CompositeDecoder.DECODE_DONE -> break@inner
                        // decode first element
                        0 -> {
                            type = decodeNullableSerializableElement(this@AudioSessionPortSerializer.descriptor, 0, StringSerializer, type)
                            bitMask0 = bitMask0 or 1
                        }
                        else -> {
                            when (index) {
                                1 -> {
                                    source = decodeNullableSerializableElement(this@AudioSessionPortSerializer.descriptor, 1, StringSerializer, source)
                                    bitMask0 = bitMask0 or 2
                                }
                                else -> throw UnknownFieldException(index)
                            }
                        }
                    }
                }
            }
            endStructure(descriptor)

        }
        // both elements are required, even though they may be null
        if (3 != (bitMask0 and 3)) {
            // For example, input with only "type" leaves mask 1 and fails on missing "source".
            throwMissingFieldException(bitMask0, 3, descriptor)
        }
        AudioSessionPort(
            type = type,
            source = source
        )

    }

    override fun serialize(encoder: Encoder, value: AudioSessionPort): Unit = encoder.run {
        beginStructure(descriptor).run {
            // Both elements are always written, nulls included, so the output carries both keys
            // the decoder requires.
            encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.type)
            encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.source)
            endStructure(descriptor)
        }
    }

}
