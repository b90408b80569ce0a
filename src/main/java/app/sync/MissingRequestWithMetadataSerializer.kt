/*
 * Reads and writes MissingRequestWithMetadata by hand with kotlinx.serialization, so its last
 * three fields can be left out of the output. attempt defaults to 1, and key and environment
 * default to the two parts EnvironmentType.splitKey derives from originalKey. serialize skips each
 * of them when it equals that default, unless the format asks to encode defaults. deserialize
 * fills the same defaults back in, so omitted values round-trip.
 */
package app.sync

import dto.MissingRequest
import dto.MissingRequestSerializer
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
object MissingRequestWithMetadataSerializer : GeneratedSerializer<MissingRequestWithMetadata> {
    /**
     * Element order fixes the indices 0 to 5 that both deserialize and serialize use.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("tech.solnovia.sdk.MissingRequestWithMetadata") {
            element<String>("originalKey")
            element("request", MissingRequestSerializer.descriptor)
            element<Long>("attemptTime")
            element<Int>("attempt", isOptional = true)
            element<String>("key", isOptional = true)
            element("environment", EnvironmentType.serializer().descriptor, isOptional = true)
        }

    /**
     * Listed in descriptor index order, one serializer per element.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        MissingRequestSerializer,
        Long.serializer(),
        Int.serializer(),
        String.serializer(),
        EnvironmentType.serializer()
    )

    @OptIn(ExperimentalSerializationApi::class)
    override fun deserialize(decoder: Decoder): MissingRequestWithMetadata {
        return decoder.decodeStructure(descriptor) {
            var originalKey: String? = null
            var request: MissingRequest? = null
            // Nothing here checks that required elements arrived. A missing attemptTime stays 0L,
            // while a missing originalKey or request throws NullPointerException at the non-null
            // assertions below.
            var attemptTime: Long = 0L
            var attempt: Int = 1
            var key: String? = null
            var environment: EnvironmentType? = null

            // When the format promises elements in index order, all six are read directly, so the
            // optional ones must be present then.
            if (decodeSequentially()) {
                originalKey = decodeStringElement(descriptor, 0)
                request = decodeSerializableElement(descriptor, 1, MissingRequestSerializer, null)
                attemptTime = decodeLongElement(descriptor, 2)
                attempt = decodeIntElement(descriptor, 3)
                key = decodeStringElement(descriptor, 4)
                environment = decodeSerializableElement(descriptor, 5, EnvironmentType.serializer(), null)
            } else {
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        0 -> originalKey = decodeStringElement(descriptor, 0)
                        // Passing the value read so far lets a repeated request element be merged
                        // with it.
                        1 -> request = decodeSerializableElement(
                            descriptor, 1, MissingRequestSerializer, request
                        )
                        2 -> attemptTime = decodeLongElement(descriptor, 2)
                        3 -> attempt = decodeIntElement(descriptor, 3)
                        4 -> key = decodeStringElement(descriptor, 4)
                        5 -> environment = decodeSerializableElement(
                            descriptor, 5, EnvironmentType.serializer(), environment
                        )
                        CompositeDecoder.DECODE_DONE -> break
                        else -> throw SerializationException("Unknown field index $index")
                    }
                }
            }

            // splitKey runs even when key and environment were both read; only a field left null
            // by its absence falls back to its part of the pair.
            val computedDefaults = EnvironmentType.splitKey(originalKey!!)

            MissingRequestWithMetadata(
                originalKey = originalKey,
                request = request!!,
                attemptTime = attemptTime,
                attempt = attempt,
                key = key ?: computedDefaults.first,
                environment = environment ?: computedDefaults.second
            )
        }
    }

    @OptIn(ExperimentalSerializationApi::class)
    override fun serialize(encoder: Encoder, value: MissingRequestWithMetadata) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.originalKey)
            encodeSerializableElement(descriptor, 1, MissingRequestSerializer, value.request)
            encodeLongElement(descriptor, 2, value.attemptTime)
            // With default settings an attempt of 1 is omitted while, for example, 3 is written;
            // decoding restores the omitted 1.
            if (shouldEncodeElementDefault(descriptor, 3) || value.attempt != 1) {
                encodeIntElement(descriptor, 3, value.attempt)
            }
            // The key is written only when it differs from what splitKey gives, so decoding
            // reproduces it either way.
            if (shouldEncodeElementDefault(descriptor, 4) ||
                value.key != EnvironmentType.splitKey(value.originalKey).first
            ) {
                encodeStringElement(descriptor, 4, value.key)
            }
            if (shouldEncodeElementDefault(descriptor, 5) ||
                value.environment != EnvironmentType.splitKey(value.originalKey).second
            ) {
                encodeSerializableElement(descriptor, 5, EnvironmentType.serializer(), value.environment)
            }
        }
    }
}
