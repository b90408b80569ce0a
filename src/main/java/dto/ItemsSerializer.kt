@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package dto

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LinkedHashSetSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Serializer for Items<T>, built from the serializer of the row type. The unchecked casts assume
 * Items.serializers[5] serializes Set<String>.
 */
@Suppress("UNCHECKED_CAST")
internal class ItemsSerializer<T : Timestamped>(
    private val rowSerializer: KSerializer<T>
) : GeneratedSerializer<Items<T>> {

    /**
     * The serial name is a fixed string, separate from the Kotlin package. Six slots must match
     * the six addElement calls.
     */
    override val descriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.Items", this, 6)

    init {
        // The call order fixes element indices 0..5, which every encode and decode call below
        // uses. Passing false means a key may not be left out, so a missing key fails decoding.
        descriptor.addElement("idType", false)
        descriptor.addElement("systemInfo", false)
        descriptor.addElement("userKey", false)
        descriptor.addElement("collectionId", false)
        descriptor.addElement("rows", false)
        descriptor.addElement("errors", false)
    }

    /**
     * The order must follow the element indices. Index 4 wraps the row serializer the same way as
     * in deserialize and serialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(
        StringSerializer,
        SystemInfoSerializer,
        UserKeySerializer,
        StringSerializer,// collectionId
        LinkedHashSetSerializer(this.rowSerializer),
        Items.serializers[5].value
    )

    override fun deserialize(decoder: Decoder): Items<T> = decoder.run {
        // Bit i is set once element i is read. 63 = 0b111111 means all six were read.
        var bitMask0 = 0
        var idType: String? = null
        var systemInfo: SystemInfo? = null
        var userKey: UserKey? = null
        var collectionId: String? = null
        var rows: Set<T>? = null
        var errors: Set<String>? = null

        beginStructure(descriptor).run {
            // if sequential decoding is supported
            if (decodeSequentially()) {
                idType = decodeStringElement(descriptor, 0)
                systemInfo = decodeSerializableElement(descriptor, 1, SystemInfoSerializer, null)
                userKey = decodeSerializableElement(descriptor, 2, UserKeySerializer, null)
                collectionId = decodeStringElement(descriptor, 3)
                // LinkedHashSetSerializer collects rows into a LinkedHashSet. This keeps input
                // order and folds rows that are equal.
                rows = decodeSerializableElement(descriptor, 4, LinkedHashSetSerializer(this@ItemsSerializer.rowSerializer), null)
                errors = decodeSerializableElement(
                    descriptor,
                    5,
                    Items.serializers[5].value as DeserializationStrategy<Set<String>>,
                    null
                )
                bitMask0 = 63
            } else {
                // sequential decoding not supported
                inner@ while (true) {
                    // Keys may come in any order. The earlier value is passed along in case a key
                    // repeats.
                    when (val index = decodeElementIndex(descriptor)) {
                        // decoding finished
                        CompositeDecoder.DECODE_DONE -> break@inner
                        // decode first element
                        0 -> {
                            idType = decodeStringElement(descriptor, 0)
                            bitMask0 = bitMask0 or 1
                        }
                        else -> {
                            // Any index outside 0..5 that is not DECODE_DONE throws
                            // UnknownFieldException.
                            when (index) {
                                1 -> {
                                    systemInfo = decodeSerializableElement(this@ItemsSerializer.descriptor, 1, SystemInfoSerializer, systemInfo)
                                    bitMask0 = bitMask0 or 2
                                }
                                2 -> {
                                    userKey = decodeSerializableElement(this@ItemsSerializer.descriptor, 2, UserKeySerializer, userKey)
                                    bitMask0 = bitMask0 or 4
                                }
                                3 -> {
                                    collectionId = decodeStringElement(this@ItemsSerializer.descriptor, 3)
                                    bitMask0 = bitMask0 or 8
                                }
                                4 -> {
                                    rows = decodeSerializableElement(this@ItemsSerializer.descriptor, 4, LinkedHashSetSerializer(this@ItemsSerializer.rowSerializer), rows)
                                    bitMask0 = bitMask0 or 16
                                }
                                5 -> {
                                    errors = decodeSerializableElement(
                                        this@ItemsSerializer.descriptor,
                                        5,
                                        Items.serializers[5].value as DeserializationStrategy<Set<String>>,
                                        errors
                                    )
                                    bitMask0 = bitMask0 or 32
                                }
                                else -> throw UnknownFieldException(index)
                            }
                        }
                    }
                }
            }
            // The structure is closed before the required-field check, so a missing field is
            // reported only after the whole object has been read.
            endStructure(descriptor)

        }
        // every element is required
        if (63 != (bitMask0 and 63)) {
            // The exception names every element whose bit is clear. For example, mask 59
            // (0b111011) reports "userKey".
            throwMissingFieldException(bitMask0, 63, descriptor)
        }
        // Reached only with all six bits set, so every local has been assigned.
        Items(
            idType = idType!!,
            systemInfo = systemInfo!!,
            userKey = userKey!!,
            collectionId = collectionId!!,
            rows = rows!!,
            errors = errors!!
        )

    }

    /**
     * All six elements are always written in index order, so output always holds every key the
     * decoder requires.
     */
    override fun serialize(encoder: Encoder, value: Items<T>): Unit = encoder.run {
        beginStructure(descriptor).run {
            encodeStringElement(descriptor, 0, value.idType)
            encodeSerializableElement(descriptor, 1, SystemInfoSerializer, value.systemInfo)
            encodeSerializableElement(descriptor, 2, UserKeySerializer, value.userKey)
            encodeStringElement(descriptor, 3, value.collectionId)
            // Uses the same set wrapper as deserialize, so written and read shapes agree.
            encodeSerializableElement(descriptor, 4, LinkedHashSetSerializer(rowSerializer), value.rows)
            encodeSerializableElement(
                descriptor,
                5,
                Items.serializers[5].value as SerializationStrategy<Set<String>>,
                value.errors
            )
            endStructure(descriptor)
        }
    }

    /**
     * Exposes the row serializer that this instance was built with.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(rowSerializer)

}

/**
 * Same layout as Items, plus two required batch counters and an optional gpsRows at index 8.
 */
@Suppress("UNCHECKED_CAST")
internal class BatchedItemsSerializer<T : Timestamped>(
    private val rowSerializer: KSerializer<T>
) : GeneratedSerializer<BatchedItems<T>> {

    override val descriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.BatchedItems", this, 9)

    init {
        descriptor.addElement("idType", false)
        descriptor.addElement("systemInfo", false)
        descriptor.addElement("userKey", false)
        descriptor.addElement("collectionId", false)
        descriptor.addElement("batchNumber", false)
        descriptor.addElement("totalBatches", false)
        descriptor.addElement("rows", false)
        descriptor.addElement("errors", false)
        // Passing true makes gpsRows optional. Its bit (256) is left out of the required mask.
        descriptor.addElement("gpsRows", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(
        StringSerializer,
        SystemInfoSerializer,
        UserKeySerializer,
        StringSerializer,// collectionId
        IntSerializer, // batchNumber
        IntSerializer, // totalBatches
        LinkedHashSetSerializer(this.rowSerializer),
        BatchedItems.serializers[7].value,
        (BatchedItems.serializers[8].value as KSerializer<Set<GpsItem>>).nullable
    )

    override fun deserialize(decoder: Decoder): BatchedItems<T> = decoder.run {
        var bitMask0 = 0
        var idType: String? = null
        var systemInfo: SystemInfo? = null
        var userKey: UserKey? = null
        var collectionId: String? = null
        // The 0 start values never reach BatchedItems, because bits 16 and 32 are required.
        var batchNumber: Int = 0
        var totalBatches: Int = 0
        var rows: Set<T>? = null
        var errors: Set<String>? = null
        var gpsRows: Set<GpsItem>? = null

        beginStructure(descriptor).run {
            // if sequential decoding is supported
            if (decodeSequentially()) {
                idType = decodeStringElement(descriptor, 0)
                systemInfo = decodeSerializableElement(descriptor, 1, SystemInfoSerializer, null)
                userKey = decodeSerializableElement(descriptor, 2, UserKeySerializer, null)
                collectionId = decodeStringElement(descriptor, 3)
                batchNumber = decodeIntElement(descriptor, 4)
                totalBatches = decodeIntElement(descriptor, 5)
                rows = decodeSerializableElement(descriptor, 6, LinkedHashSetSerializer(this@BatchedItemsSerializer.rowSerializer), null)
                errors = decodeSerializableElement(
                    descriptor,
                    7,
                    BatchedItems.serializers[7].value as DeserializationStrategy<Set<String>>,
                    null
                )
                gpsRows = decodeNullableSerializableElement(descriptor, 8, BatchedItems.serializers[8].value as DeserializationStrategy<Set<GpsItem>?>, null)
                // 511 = 0b111111111, all nine bits, gpsRows included.
                bitMask0 = 511
            } else {
                // sequential decoding not supported
                inner@ while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        // decoding finished
                        CompositeDecoder.DECODE_DONE -> break@inner
                        // decode first element
                        0 -> {
                            idType = decodeStringElement(descriptor, 0)
                            bitMask0 = bitMask0 or 1
                        }
                        else -> {
                            when (index) {
                                1 -> {
                                    systemInfo = decodeSerializableElement(this@BatchedItemsSerializer.descriptor, 1, SystemInfoSerializer, systemInfo)
                                    bitMask0 = bitMask0 or 2
                                }
                                2 -> {
                                    userKey = decodeSerializableElement(this@BatchedItemsSerializer.descriptor, 2, UserKeySerializer, userKey)
                                    bitMask0 = bitMask0 or 4
                                }
                                3 -> {
                                    collectionId = decodeStringElement(this@BatchedItemsSerializer.descriptor, 3)
                                    bitMask0 = bitMask0 or 8
                                }
                                // batchNumber
                                4 -> {
                                    batchNumber = decodeIntElement(this@BatchedItemsSerializer.descriptor, 4)
                                    bitMask0 = bitMask0 or 16
                                }
                                5 -> {
                                    totalBatches = decodeIntElement(this@BatchedItemsSerializer.descriptor, 5)
                                    bitMask0 = bitMask0 or 32
                                }
                                6 -> {
                                    rows = decodeSerializableElement(this@BatchedItemsSerializer.descriptor, 6, LinkedHashSetSerializer(this@BatchedItemsSerializer.rowSerializer), rows)
                                    bitMask0 = bitMask0 or 64
                                }
                                7 -> {
                                    errors = decodeSerializableElement(
                                        this@BatchedItemsSerializer.descriptor,
                                        7,
                                        BatchedItems.serializers[7].value as DeserializationStrategy<Set<String>>,
                                        errors
                                    )
                                    bitMask0 = bitMask0 or 128
                                }
                                8 -> {
                                    gpsRows = decodeNullableSerializableElement(this@BatchedItemsSerializer.descriptor, 8, BatchedItems.serializers[8].value as DeserializationStrategy<Set<GpsItem>?>, gpsRows)
                                    bitMask0 = bitMask0 or 256
                                }
                                else -> throw UnknownFieldException(index)
                            }
                        }
                    }
                }
            }
            endStructure(descriptor)

        }
        // every element except gpsRows is required
        if (255 != (bitMask0 and 255)) {
            throwMissingFieldException(bitMask0, 255, descriptor)
        }
        // gpsRows is null when the key was absent or set to null.
        BatchedItems(
            idType = idType!!,
            systemInfo = systemInfo!!,
            userKey = userKey!!,
            collectionId = collectionId!!,
            batchNumber = batchNumber,
            totalBatches = totalBatches,
            rows = rows!!,
            errors = errors!!,
            gpsRows = gpsRows
        )

    }

    override fun serialize(encoder: Encoder, value: BatchedItems<T>): Unit = encoder.run {
        beginStructure(descriptor).run {
            encodeStringElement(descriptor, 0, value.idType)
            encodeSerializableElement(descriptor, 1, SystemInfoSerializer, value.systemInfo)
            encodeSerializableElement(descriptor, 2, UserKeySerializer, value.userKey)
            encodeStringElement(descriptor, 3, value.collectionId)
            encodeIntElement(descriptor, 4, value.batchNumber)
            encodeIntElement(descriptor, 5, value.totalBatches)
            encodeSerializableElement(descriptor, 6, LinkedHashSetSerializer(rowSerializer), value.rows)
            encodeSerializableElement(
                descriptor,
                7,
                BatchedItems.serializers[7].value as SerializationStrategy<Set<String>>,
                value.errors
            )
            // optional element: skipped when null unless defaults are encoded
            if (shouldEncodeElementDefault(this@BatchedItemsSerializer.descriptor, 8) || value.gpsRows != null) {
                // An omitted gpsRows decodes back to null here, so skipping it keeps the value on
                // a round trip.
                encodeNullableSerializableElement(
                    descriptor,
                    8,
                    BatchedItems.serializers[8].value as SerializationStrategy<Set<GpsItem>>,
                    value.gpsRows
                )
            }
            endStructure(descriptor)
        }
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(rowSerializer)

}
