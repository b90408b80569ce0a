// The plugin's descriptor and primitive serializers are referenced directly.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializer for FridaDetection as six required Boolean elements, indexes 0 to 5. Each element is
 * encoded with the primitive Boolean element calls rather than a child serializer.
 */
object FridaDetectionSerializer : GeneratedSerializer<FridaDetection> {
    /**
     * The order of addElement calls fixes each field's index and its bit in seen (bit 1 << index).
     * Reordering them changes both the encoded order and the mask checks.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.solnovia.dto.FridaDetection", this, 6).apply {
            addElement("isFridaLibraryLoaded", false)
            addElement("isFridaThreadDetected", false)
            addElement("isHttpProxyConnected", false)
            addElement("isMemoryRegionSuspicious", false)
            addElement("isSuspiciousTmpFileDetected", false)
            addElement("hasSuperUserAccess", false)
        }

    /**
     * There is one BooleanSerializer per element, listed in the same order as the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        BooleanSerializer,
        BooleanSerializer,
        BooleanSerializer,
        BooleanSerializer,
        BooleanSerializer,
        BooleanSerializer
    )

    override fun deserialize(decoder: Decoder): FridaDetection {
        val dec = decoder.beginStructure(descriptor)

        // These initial false values are placeholders. Only seen records whether an element was
        // actually present.
        var isFridaLibraryLoaded = false
        var isFridaThreadDetected = false
        var isHttpProxyConnected = false
        var isMemoryRegionSuspicious = false
        var isSuspiciousTmpFileDetected = false
        var hasSuperUserAccess = false
        // Bit mask of the elements that were read
        var seen = 0

        // Sequential formats supply all six elements in index order, so seen jumps straight to 63,
        // which is 0x3F with all six bits set.
        if (dec.decodeSequentially()) {
            isFridaLibraryLoaded = dec.decodeBooleanElement(descriptor, 0)
            isFridaThreadDetected = dec.decodeBooleanElement(descriptor, 1)
            isHttpProxyConnected = dec.decodeBooleanElement(descriptor, 2)
            isMemoryRegionSuspicious = dec.decodeBooleanElement(descriptor, 3)
            isSuspiciousTmpFileDetected = dec.decodeBooleanElement(descriptor, 4)
            hasSuperUserAccess = dec.decodeBooleanElement(descriptor, 5)
            seen = 63
        } else {
            // Otherwise elements may come in any order. Each index sets its own bit; for example,
            // index 4 sets 0x10 and index 5 sets 0x20.
            while (true) {
                when (val index = dec.decodeElementIndex(descriptor)) {
                    -1 -> break
                    0 -> {
                        // A repeated key overwrites the earlier value, and setting its bit again
                        // changes nothing.
                        isFridaLibraryLoaded = dec.decodeBooleanElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        isFridaThreadDetected = dec.decodeBooleanElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        isHttpProxyConnected = dec.decodeBooleanElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        isMemoryRegionSuspicious = dec.decodeBooleanElement(descriptor, 3)
                        seen = seen or 8
                    }
                    4 -> {
                        isSuspiciousTmpFileDetected = dec.decodeBooleanElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        hasSuperUserAccess = dec.decodeBooleanElement(descriptor, 5)
                        seen = seen or 0x20
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        // The structure is closed before the presence check. For example, input missing
        // hasSuperUserAccess gives seen = 0x1F; 0x1F and 0x3F is 0x1F, not 0x3F, so the exception
        // reports that element.
        dec.endStructure(descriptor)
        // An absent element arrives as false, and seen is what tells it apart from an explicit
        // false: every element is required.
        if ((seen and 0x3F) != 0x3F) kotlinx.serialization.internal.throwMissingFieldException(seen, 0x3F, descriptor)
        // Arguments are passed by position in descriptor index order, so they must follow the
        // FridaDetection constructor's parameter order.
        return FridaDetection(
            isFridaLibraryLoaded,
            isFridaThreadDetected,
            isHttpProxyConnected,
            isMemoryRegionSuspicious,
            isSuspiciousTmpFileDetected,
            hasSuperUserAccess
        )
    }

    /**
     * All six flags are always written in index order, so anything produced here satisfies the
     * 0x3F check in deserialize.
     */
    override fun serialize(encoder: Encoder, value: FridaDetection) {
        val enc = encoder.beginStructure(descriptor)
        enc.encodeBooleanElement(descriptor, 0, value.isFridaLibraryLoaded)
        enc.encodeBooleanElement(descriptor, 1, value.isFridaThreadDetected)
        enc.encodeBooleanElement(descriptor, 2, value.isHttpProxyConnected)
        enc.encodeBooleanElement(descriptor, 3, value.isMemoryRegionSuspicious)
        enc.encodeBooleanElement(descriptor, 4, value.isSuspiciousTmpFileDetected)
        enc.encodeBooleanElement(descriptor, 5, value.hasSuperUserAccess)
        enc.endStructure(descriptor)
    }
}
