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
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Reads and writes PrivateSpaceInfo as four required Boolean elements at indices 0 to 3.
 */
internal object PrivateSpaceInfoSerializer : GeneratedSerializer<PrivateSpaceInfo> {
    override
    /**
     * No element is optional, so no field may be skipped on encode and the decode mask must reach
     * 0xF. The count of 4 must match the four addElement calls.
     */
    val descriptor: PluginGeneratedSerialDescriptor = run {
        val serialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.PrivateSpaceInfo", this, 4)
        serialDescriptor.addElement("isProfile", false)
        serialDescriptor.addElement("isNotManagedProfile", false)
        serialDescriptor.addElement("hasBluetoothSharingRestriction", false)
        serialDescriptor.addElement("hasWallpaperSettingRestriction", false)
        serialDescriptor
    }

    override
    fun serialize(encoder: Encoder, value: PrivateSpaceInfo) {
        // Every flag is written unconditionally in index order, including false values, because
        // none is marked optional.
        val output = encoder.beginStructure(descriptor)
        output.encodeBooleanElement(descriptor, 0, value.isProfile)
        output.encodeBooleanElement(descriptor, 1, value.isNotManagedProfile)
        output.encodeBooleanElement(descriptor, 2, value.hasBluetoothSharingRestriction)
        output.encodeBooleanElement(descriptor, 3, value.hasWallpaperSettingRestriction)
        output.endStructure(descriptor)
    }

    override
    fun deserialize(decoder: Decoder): PrivateSpaceInfo {
        // These false initial values never reach the result when input is incomplete, since the
        // mask check rejects any input that lacks a flag.
        var isProfile:Boolean = false
        var isNotManagedProfile:Boolean = false
        var hasBluetoothSharingRestriction:Boolean = false
        var hasWallpaperSettingRestriction:Boolean = false
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        var bitMask = 0
        // A decoder returning true supplies all four flags in order, so they are read directly and
        // the mask is filled to 0xF.
        if (input.decodeSequentially())
        {
            isProfile = input.decodeBooleanElement(descriptor, 0)
            isNotManagedProfile = input.decodeBooleanElement(descriptor, 1)
            hasBluetoothSharingRestriction = input.decodeBooleanElement(descriptor, 2)
            hasWallpaperSettingRestriction = input.decodeBooleanElement(descriptor, 3)
            bitMask = 0x0000000F
        }
        else
        {
            // Otherwise flags may arrive in any order. Each read sets bit i for index i, and -1
            // ends the loop.
            mainLoop@ while(true)
            {
                when (val index = input.decodeElementIndex(descriptor)){
                    -1 -> break@mainLoop
                    0 -> {
                        // A repeated element simply overwrites the earlier value and sets the same
                        // bit again.
                        isProfile = input.decodeBooleanElement(descriptor, 0)
                        bitMask = bitMask or 0x00000001
                    }
                    1 -> {
                        isNotManagedProfile = input.decodeBooleanElement(descriptor, 1)
                        bitMask = bitMask or 0x00000002
                    }
                    2 -> {
                        hasBluetoothSharingRestriction = input.decodeBooleanElement(descriptor, 2)
                        bitMask = bitMask or 0x00000004
                    }
                    3 -> {
                        hasWallpaperSettingRestriction = input.decodeBooleanElement(descriptor, 3)
                        bitMask = bitMask or 0x00000008
                    }
                    else -> {
                        // An index outside 0 to 3 that is not the end marker aborts decoding.
                        throw UnknownFieldException(index)
                    }
                }
            }
        }

        input.endStructure(descriptor)

        // Example: input carrying only isProfile and hasWallpaperSettingRestriction gives mask 0x1
        // | 0x8 = 0x9, which is refused: all four are required.
        if ((bitMask and 0xF) != 0xF) kotlinx.serialization.internal.throwMissingFieldException(bitMask, 0xF, descriptor)
        // All four values are primitives, so no null assertions are needed once the mask check
        // passes.
        return PrivateSpaceInfo(isProfile = isProfile,  isNotManagedProfile = isNotManagedProfile,  hasBluetoothSharingRestriction = hasBluetoothSharingRestriction,  hasWallpaperSettingRestriction = hasWallpaperSettingRestriction)
    }

    override
    /**
     * There is one BooleanSerializer per element index. The descriptor built with this serializer
     * draws its element descriptors from here, so order and count must match.
     */
    fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        BooleanSerializer,
        BooleanSerializer,
        BooleanSerializer,
        BooleanSerializer
    )
}
