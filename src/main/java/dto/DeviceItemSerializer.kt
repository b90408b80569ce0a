/*
 * Converts DeviceItem values to and from any kotlinx.serialization format through one fixed table
 * of 45 elements, indexed 0 to 44. The init block builds the descriptor that names each element
 * and marks it required or optional. childSerializers gives the serializer for each index in that
 * same order, and deserialize and serialize walk the same indices. deserialize records which
 * elements arrived in two Int bit masks and refuses input that lacks any of the thirteen required
 * elements. serialize writes every required element and skips null optional ones unless the format
 * asks for defaults, so adding, removing or reordering a property means editing the descriptor,
 * childSerializers, both decode branches, the constructor call and serialize together.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dto

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * The opt-in covers the library members marked internal or experimental that this object uses,
 * such as GeneratedSerializer, PluginGeneratedSerialDescriptor and decodeSequentially.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object DeviceItemSerializer : kotlinx.serialization.internal.GeneratedSerializer<DeviceItem> {
    /**
     * Assigned exactly once, at the end of init. Because this is an object, init runs before any
     * caller can reach serialize or deserialize, so both always see the full 45-element
     * descriptor.
     */
    override val descriptor: SerialDescriptor

    init {
        // The count of 45 must match the number of addElement calls below and the length of the
        // array returned by childSerializers. Passing this lets the descriptor ask
        // childSerializers for element descriptors. The order of the addElement calls fixes each
        // element's index, and every index used later in the file depends on that order.
        val serialDescriptor = PluginGeneratedSerialDescriptor("tech.solnovia.dto.DeviceItem", this, 45)
        // The second argument is isOptional. False marks an element that must be present when
        // decoding keyed input. Elements 0 to 11 are all required, which is where the low twelve
        // bits of the mask checked in deserialize come from.
        serialDescriptor.addElement("adId", false)
        serialDescriptor.addElement("appPackage", false)
        serialDescriptor.addElement("appVersion", false)
        serialDescriptor.addElement("osVersion", false)
        serialDescriptor.addElement("fingerprint", false)
        serialDescriptor.addElement("brand", false)
        serialDescriptor.addElement("lang", false)
        serialDescriptor.addElement("limitAdTracking", false)
        serialDescriptor.addElement("model", false)
        serialDescriptor.addElement("resolution", false)
        serialDescriptor.addElement("sdkVersion", false)
        serialDescriptor.addElement("timeOffset", false)
        // From index 12 on, every element is optional except timestamp at index 27. An optional
        // element may be absent from the input, and its constructor argument then stays null.
        serialDescriptor.addElement("manufacter", true)
        serialDescriptor.addElement("product", true)
        serialDescriptor.addElement("device", true)
        serialDescriptor.addElement("board", true)
        serialDescriptor.addElement("apiLevel", true)
        serialDescriptor.addElement("tags", true)
        serialDescriptor.addElement("devEnabled", true)
        serialDescriptor.addElement("adbEnabled", true)
        serialDescriptor.addElement("mockEnabled", true)
        serialDescriptor.addElement("vpnConnected", true)
        serialDescriptor.addElement("jwsResult", true)
        serialDescriptor.addElement("integrityJwsResult", true)
        serialDescriptor.addElement("checks", true)
        serialDescriptor.addElement("hasUsbConnection", true)
        serialDescriptor.addElement("isCharging", true)
        // timestamp is the only required element after index 11. Its index of 27 is why the
        // required mask in deserialize includes bit 0x8000000 (1 shl 27) alongside 0xFFF.
        serialDescriptor.addElement("timestamp", false)
        serialDescriptor.addElement("localId", true)
        serialDescriptor.addElement("mockLocationEnabled", true)
        serialDescriptor.addElement("remoteControlEnabled", true)
        serialDescriptor.addElement("testSigningEnabled", true)
        serialDescriptor.addElement("connectionType", true)
        serialDescriptor.addElement("macAddress", true)
        serialDescriptor.addElement("vmDetected", true)
        serialDescriptor.addElement("rdDetected", true)
        serialDescriptor.addElement("vmPercentage", true)
        serialDescriptor.addElement("fridaDetection", true)
        serialDescriptor.addElement("isPrivateSpace", true)
        serialDescriptor.addElement("isDebuggerConnected", true)
        serialDescriptor.addElement("interfaces", true)
        serialDescriptor.addElement("deviceCheck", true)
        serialDescriptor.addElement("screenCaptured", true)
        serialDescriptor.addElement("screenMirrored", true)
        serialDescriptor.addElement("audioSessionInfo", true)
        // The descriptor is published only after all 45 elements have been added, so no reader
        // sees a partly built table.
        descriptor = serialDescriptor
    }
    
    /**
     * Position i of the returned array must be the serializer for element i of the descriptor.
     * Required elements use plain serializers, and optional ones are wrapped in nullable so that a
     * null value can be written and read.
     */
    override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> {
        // Only entries 33 and 40 are read from DeviceItem.childSerializers, through .value. They
        // supply the serializers for the two List<String> elements, macAddress and interfaces. The
        // casts are unchecked, so each entry must really serialize a List<String>.
        val lazySerializers = DeviceItem.childSerializers
        val strSer = kotlinx.serialization.internal.StringSerializer
        val boolSer = kotlinx.serialization.internal.BooleanSerializer
        val intSer = kotlinx.serialization.internal.IntSerializer
        val longSer = kotlinx.serialization.internal.LongSerializer
        // Position by position: 0 to 6 are String, 7 is Boolean, 8 to 10 are String and 11 is Int,
        // all plain. Positions 12 to 26 are nullable. Position 27 is a plain Long for timestamp,
        // and 28 onward are nullable again, ending with the custom serializer for audioSessionInfo
        // at 44.
        return kotlin.arrayOf<KSerializer<*>>(strSer, strSer, strSer, strSer, strSer, strSer, strSer, boolSer, strSer, strSer,
            strSer, intSer, strSer.nullable,
            strSer.nullable, strSer.nullable, strSer.nullable,
            intSer.nullable, strSer.nullable, boolSer.nullable,
            boolSer.nullable, boolSer.nullable, boolSer.nullable,
            strSer.nullable, strSer.nullable, strSer.nullable,
            boolSer.nullable, boolSer.nullable, longSer, longSer.nullable,
            boolSer.nullable, boolSer.nullable, boolSer.nullable,
            strSer.nullable, (lazySerializers[33].value as KSerializer<List<String>>).nullable, boolSer.nullable, boolSer.nullable,
            intSer.nullable, FridaDetectionSerializer.nullable, PrivateSpaceInfoSerializer.nullable,
            boolSer.nullable, (lazySerializers[40].value as KSerializer<List<String>>).nullable, strSer.nullable,
            boolSer.nullable, boolSer.nullable, AudioSessionInfoSerializer.nullable)
    }
    
    /**
     * Builds a DeviceItem from either sequential or keyed input. Each element is recorded as one
     * bit in seen0 or seen1, so a missing required element is refused.
     */
    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): DeviceItem {
        // Every element read goes through this composite decoder. endStructure must be called on
        // it once the reading is done.
        val inputComposite = decoder.beginStructure(descriptor)
        // The same entries used in childSerializers are taken here, so the two list elements
        // decode with the same serializers that describe them.
        val lazySerializers = DeviceItem.childSerializers
        // Bit masks of the elements read: seen0 covers elements 0..31, seen1 elements 32..44
        var seen0 = 0
        // Only the low 13 bits of seen1 are ever set, 0x1 through 0x1000, one bit for each of
        // elements 32 to 44.
        var seen1 = 0
        var adId: String? = null
        var appPackage: String? = null
        var appVersion: String? = null
        var osVersion: String? = null
        var fingerprint: String? = null
        var brand: String? = null
        var lang: String? = null
        // Non-null primitives need a starting value, so they begin as false, 0 and 0L. Because
        // limitAdTracking, timeOffset and timestamp are all required, the mask check throws before
        // any of these starting values could reach the constructor.
        var limitAdTracking = false
        var model: String? = null
        var resolution: String? = null
        var sdkVersion: String? = null
        var timeOffset = 0
        var manufacter: String? = null
        var product: String? = null
        var device: String? = null
        var board: String? = null
        var apiLevel: Int? = null
        var tags: String? = null
        var devEnabled: Boolean? = null
        var adbEnabled: Boolean? = null
        var mockEnabled: Boolean? = null
        var vpnConnected: Boolean? = null
        var jwsResult: String? = null
        var integrityJwsResult: String? = null
        var checks: String? = null
        var hasUsbConnection: Boolean? = null
        var isCharging: Boolean? = null
        var timestamp = 0L
        var localId: Long? = null
        var mockLocationEnabled: Boolean? = null
        var remoteControlEnabled: Boolean? = null
        var testSigningEnabled: Boolean? = null
        var connectionType: String? = null
        var macAddress: List<String>? = null
        var vmDetected: Boolean? = null
        var rdDetected: Boolean? = null
        var vmPercentage: Int? = null
        var fridaDetection: FridaDetection? = null
        var isPrivateSpace: PrivateSpaceInfo? = null
        var isDebuggerConnected: Boolean? = null
        var interfaces: List<String>? = null
        var deviceCheck: String? = null
        var screenCaptured: Boolean? = null
        var screenMirrored: Boolean? = null
        var audioSessionInfo: AudioSessionInfo? = null
        // This branch is taken only when the format promises to supply every element in descriptor
        // order. No index loop runs, and each element is read exactly once.
        if (inputComposite.decodeSequentially()) {
            // Required Strings are read with decodeStringElement, which returns a non-null value.
            // This is why the !! checks in the constructor call hold on this path.
            adId = inputComposite.decodeStringElement(descriptor, 0)
            appPackage = inputComposite.decodeStringElement(descriptor, 1)
            appVersion = inputComposite.decodeStringElement(descriptor, 2)
            osVersion = inputComposite.decodeStringElement(descriptor, 3)
            fingerprint = inputComposite.decodeStringElement(descriptor, 4)
            brand = inputComposite.decodeStringElement(descriptor, 5)
            lang = inputComposite.decodeStringElement(descriptor, 6)
            limitAdTracking = inputComposite.decodeBooleanElement(descriptor, 7)
            model = inputComposite.decodeStringElement(descriptor, 8)
            resolution = inputComposite.decodeStringElement(descriptor, 9)
            sdkVersion = inputComposite.decodeStringElement(descriptor, 10)
            timeOffset = inputComposite.decodeIntElement(descriptor, 11)
            // previousValue is null here because each element is read only once in this branch, so
            // there is no earlier value to hand to the decoder.
            manufacter = inputComposite.decodeNullableSerializableElement(descriptor, 12, kotlinx.serialization.internal.StringSerializer, null)
            product = inputComposite.decodeNullableSerializableElement(descriptor, 13, kotlinx.serialization.internal.StringSerializer, null)
            device = inputComposite.decodeNullableSerializableElement(descriptor, 14, kotlinx.serialization.internal.StringSerializer, null)
            board = inputComposite.decodeNullableSerializableElement(descriptor, 15, kotlinx.serialization.internal.StringSerializer, null)
            apiLevel = inputComposite.decodeNullableSerializableElement(descriptor, 16, kotlinx.serialization.internal.IntSerializer, null)
            tags = inputComposite.decodeNullableSerializableElement(descriptor, 17, kotlinx.serialization.internal.StringSerializer, null)
            devEnabled = inputComposite.decodeNullableSerializableElement(descriptor, 18, kotlinx.serialization.internal.BooleanSerializer, null)
            adbEnabled = inputComposite.decodeNullableSerializableElement(descriptor, 19, kotlinx.serialization.internal.BooleanSerializer, null)
            mockEnabled = inputComposite.decodeNullableSerializableElement(descriptor, 20, kotlinx.serialization.internal.BooleanSerializer, null)
            vpnConnected = inputComposite.decodeNullableSerializableElement(descriptor, 21, kotlinx.serialization.internal.BooleanSerializer, null)
            jwsResult = inputComposite.decodeNullableSerializableElement(descriptor, 22, kotlinx.serialization.internal.StringSerializer, null)
            integrityJwsResult = inputComposite.decodeNullableSerializableElement(descriptor, 23, kotlinx.serialization.internal.StringSerializer, null)
            checks = inputComposite.decodeNullableSerializableElement(descriptor, 24, kotlinx.serialization.internal.StringSerializer, null)
            hasUsbConnection = inputComposite.decodeNullableSerializableElement(descriptor, 25, kotlinx.serialization.internal.BooleanSerializer, null)
            isCharging = inputComposite.decodeNullableSerializableElement(descriptor, 26, kotlinx.serialization.internal.BooleanSerializer, null)
            // timestamp is read as a plain Long, matching the non-nullable LongSerializer at
            // position 27 in childSerializers.
            timestamp = inputComposite.decodeLongElement(descriptor, 27)
            localId = inputComposite.decodeNullableSerializableElement(descriptor, 28, kotlinx.serialization.internal.LongSerializer, null)
            mockLocationEnabled = inputComposite.decodeNullableSerializableElement(descriptor, 29, kotlinx.serialization.internal.BooleanSerializer, null)
            remoteControlEnabled = inputComposite.decodeNullableSerializableElement(descriptor, 30, kotlinx.serialization.internal.BooleanSerializer, null)
            testSigningEnabled = inputComposite.decodeNullableSerializableElement(descriptor, 31, kotlinx.serialization.internal.BooleanSerializer, null)
            connectionType = inputComposite.decodeNullableSerializableElement(descriptor, 32, kotlinx.serialization.internal.StringSerializer, null)
            // The cast to DeserializationStrategy<List<String>?> is unchecked. The result is
            // either the decoded list or null.
            macAddress = inputComposite.decodeNullableSerializableElement(descriptor, 33, lazySerializers[33].value as DeserializationStrategy<List<String>?>, null)
            vmDetected = inputComposite.decodeNullableSerializableElement(descriptor, 34, kotlinx.serialization.internal.BooleanSerializer, null)
            rdDetected = inputComposite.decodeNullableSerializableElement(descriptor, 35, kotlinx.serialization.internal.BooleanSerializer, null)
            vmPercentage = inputComposite.decodeNullableSerializableElement(descriptor, 36, kotlinx.serialization.internal.IntSerializer, null)
            // Element 37 uses FridaDetectionSerializer, the same serializer listed at position 37
            // of childSerializers, so reading and writing agree.
            fridaDetection = inputComposite.decodeNullableSerializableElement(descriptor, 37, FridaDetectionSerializer, null)
            isPrivateSpace = inputComposite.decodeNullableSerializableElement(descriptor, 38, PrivateSpaceInfoSerializer, null)
            isDebuggerConnected = inputComposite.decodeNullableSerializableElement(descriptor, 39, kotlinx.serialization.internal.BooleanSerializer, null)
            interfaces = inputComposite.decodeNullableSerializableElement(descriptor, 40, lazySerializers[40].value as DeserializationStrategy<List<String>?>, null)
            deviceCheck = inputComposite.decodeNullableSerializableElement(descriptor, 41, kotlinx.serialization.internal.StringSerializer, null)
            screenCaptured = inputComposite.decodeNullableSerializableElement(descriptor, 42, kotlinx.serialization.internal.BooleanSerializer, null)
            screenMirrored = inputComposite.decodeNullableSerializableElement(descriptor, 43, kotlinx.serialization.internal.BooleanSerializer, null)
            // This is the last element, index 44, after which the sequential path ends.
            audioSessionInfo = inputComposite.decodeNullableSerializableElement(descriptor, 44, AudioSessionInfoSerializer, null)
            // Sequential decoding reads every element
            seen1 = 8191
            // A value of -1 sets all 32 bits of seen0, covering elements 0 to 31. 8191 is 0x1FFF,
            // the 13 bits for elements 32 to 44. With these values the required-mask check below
            // passes on this path.
            seen0 = -1
        }
        else {
            // The keyed path reads elements in whatever order the input gives them, and optional
            // elements may never appear. The loop runs until the decoder reports that no elements
            // remain.
            var decoding = true
            while (decoding) {
                // The decoder returns an element index from 0 to 44 for each element it meets, or
                // -1 once the structure is exhausted.
                val index = inputComposite.decodeElementIndex(descriptor)
                when (index) {
                    -1 -> {
                        // A return of -1 ends the loop. The mask check after endStructure then
                        // decides whether enough elements were read.
                        decoding = false
                    }
                    0 -> {
                        // If the same element appears twice, the later value replaces the earlier
                        // one, and its seen bit simply stays set.
                        adId = inputComposite.decodeStringElement(descriptor, 0)
                        // Each index i from 0 to 31 sets bit 1 shl i. For example, index 5 sets
                        // 0x20 and index 11 sets 0x800.
                        seen0 = seen0 or 0x1
                    }
                    1 -> {
                        appPackage = inputComposite.decodeStringElement(descriptor, 1)
                        seen0 = seen0 or 0x2
                    }
                    2 -> {
                        appVersion = inputComposite.decodeStringElement(descriptor, 2)
                        seen0 = seen0 or 0x4
                    }
                    3 -> {
                        osVersion = inputComposite.decodeStringElement(descriptor, 3)
                        seen0 = seen0 or 0x8
                    }
                    4 -> {
                        fingerprint = inputComposite.decodeStringElement(descriptor, 4)
                        seen0 = seen0 or 0x10
                    }
                    5 -> {
                        brand = inputComposite.decodeStringElement(descriptor, 5)
                        seen0 = seen0 or 0x20
                    }
                    6 -> {
                        lang = inputComposite.decodeStringElement(descriptor, 6)
                        seen0 = seen0 or 0x40
                    }
                    7 -> {
                        limitAdTracking = inputComposite.decodeBooleanElement(descriptor, 7)
                        seen0 = seen0 or 0x80
                    }
                    8 -> {
                        model = inputComposite.decodeStringElement(descriptor, 8)
                        seen0 = seen0 or 0x100
                    }
                    9 -> {
                        resolution = inputComposite.decodeStringElement(descriptor, 9)
                        seen0 = seen0 or 0x200
                    }
                    10 -> {
                        sdkVersion = inputComposite.decodeStringElement(descriptor, 10)
                        seen0 = seen0 or 0x400
                    }
                    11 -> {
                        timeOffset = inputComposite.decodeIntElement(descriptor, 11)
                        seen0 = seen0 or 0x800
                    }
                    12 -> {
                        // The value already held is passed as previousValue. A repeated element
                        // therefore hands its earlier result back to the decoder, and the variable
                        // receives whatever the decoder returns.
                        manufacter = inputComposite.decodeNullableSerializableElement(descriptor, 12, kotlinx.serialization.internal.StringSerializer, manufacter)
                        seen0 = seen0 or 0x1000
                    }
                    13 -> {
                        product = inputComposite.decodeNullableSerializableElement(descriptor, 13, kotlinx.serialization.internal.StringSerializer, product)
                        seen0 = seen0 or 0x2000
                    }
                    14 -> {
                        device = inputComposite.decodeNullableSerializableElement(descriptor, 14, kotlinx.serialization.internal.StringSerializer, device)
                        seen0 = seen0 or 0x4000
                    }
                    15 -> {
                        board = inputComposite.decodeNullableSerializableElement(descriptor, 15, kotlinx.serialization.internal.StringSerializer, board)
                        seen0 = seen0 or 0x8000
                    }
                    16 -> {
                        apiLevel = inputComposite.decodeNullableSerializableElement(descriptor, 16, kotlinx.serialization.internal.IntSerializer, apiLevel)
                        seen0 = seen0 or 0x10000
                    }
                    17 -> {
                        tags = inputComposite.decodeNullableSerializableElement(descriptor, 17, kotlinx.serialization.internal.StringSerializer, tags)
                        seen0 = seen0 or 0x20000
                    }
                    18 -> {
                        devEnabled = inputComposite.decodeNullableSerializableElement(descriptor, 18, kotlinx.serialization.internal.BooleanSerializer, devEnabled)
                        seen0 = seen0 or 0x40000
                    }
                    19 -> {
                        adbEnabled = inputComposite.decodeNullableSerializableElement(descriptor, 19, kotlinx.serialization.internal.BooleanSerializer, adbEnabled)
                        seen0 = seen0 or 0x80000
                    }
                    20 -> {
                        mockEnabled = inputComposite.decodeNullableSerializableElement(descriptor, 20, kotlinx.serialization.internal.BooleanSerializer, mockEnabled)
                        seen0 = seen0 or 0x100000
                    }
                    21 -> {
                        vpnConnected = inputComposite.decodeNullableSerializableElement(descriptor, 21, kotlinx.serialization.internal.BooleanSerializer, vpnConnected)
                        seen0 = seen0 or 0x200000
                    }
                    22 -> {
                        jwsResult = inputComposite.decodeNullableSerializableElement(descriptor, 22, kotlinx.serialization.internal.StringSerializer, jwsResult)
                        seen0 = seen0 or 0x400000
                    }
                    23 -> {
                        integrityJwsResult = inputComposite.decodeNullableSerializableElement(descriptor, 23, kotlinx.serialization.internal.StringSerializer, integrityJwsResult)
                        seen0 = seen0 or 0x800000
                    }
                    24 -> {
                        checks = inputComposite.decodeNullableSerializableElement(descriptor, 24, kotlinx.serialization.internal.StringSerializer, checks)
                        seen0 = seen0 or 0x1000000
                    }
                    25 -> {
                        hasUsbConnection = inputComposite.decodeNullableSerializableElement(descriptor, 25, kotlinx.serialization.internal.BooleanSerializer, hasUsbConnection)
                        seen0 = seen0 or 0x2000000
                    }
                    26 -> {
                        isCharging = inputComposite.decodeNullableSerializableElement(descriptor, 26, kotlinx.serialization.internal.BooleanSerializer, isCharging)
                        seen0 = seen0 or 0x4000000
                    }
                    27 -> {
                        // Bit 0x8000000 equals 1 shl 27. It is the one required bit above the low
                        // twelve in the mask 0x8000FFF.
                        timestamp = inputComposite.decodeLongElement(descriptor, 27)
                        seen0 = seen0 or 0x8000000
                    }
                    28 -> {
                        localId = inputComposite.decodeNullableSerializableElement(descriptor, 28, kotlinx.serialization.internal.LongSerializer, localId)
                        seen0 = seen0 or 0x10000000
                    }
                    29 -> {
                        mockLocationEnabled = inputComposite.decodeNullableSerializableElement(descriptor, 29, kotlinx.serialization.internal.BooleanSerializer, mockLocationEnabled)
                        seen0 = seen0 or 0x20000000
                    }
                    30 -> {
                        remoteControlEnabled = inputComposite.decodeNullableSerializableElement(descriptor, 30, kotlinx.serialization.internal.BooleanSerializer, remoteControlEnabled)
                        seen0 = seen0 or 0x40000000
                    }
                    31 -> {
                        testSigningEnabled = inputComposite.decodeNullableSerializableElement(descriptor, 31, kotlinx.serialization.internal.BooleanSerializer, testSigningEnabled)
                        // Int.MIN_VALUE is 0x80000000, the sign bit, so bit 31 works like every
                        // other index here and toInt has no effect. Once element 31 arrives, seen0
                        // becomes negative, which the mask check tolerates because it only tests
                        // required bits.
                        seen0 = seen0 or Int.MIN_VALUE.toInt()
                    }
                    32 -> {
                        connectionType = inputComposite.decodeNullableSerializableElement(descriptor, 32, kotlinx.serialization.internal.StringSerializer, connectionType)
                        // Numbering restarts at index 32: each element 32 to 44 sets bit 1 shl
                        // (index - 32) in seen1. Here index 32 sets 0x1.
                        seen1 = seen1 or 0x1
                    }
                    33 -> {
                        // The list already held is passed as previousValue. A repeated macAddress
                        // element is therefore handed to the decoder alongside the earlier list.
                        macAddress = inputComposite.decodeNullableSerializableElement(descriptor, 33, lazySerializers[33].value as DeserializationStrategy<List<String>?>, macAddress)
                        seen1 = seen1 or 0x2
                    }
                    34 -> {
                        vmDetected = inputComposite.decodeNullableSerializableElement(descriptor, 34, kotlinx.serialization.internal.BooleanSerializer, vmDetected)
                        seen1 = seen1 or 0x4
                    }
                    35 -> {
                        rdDetected = inputComposite.decodeNullableSerializableElement(descriptor, 35, kotlinx.serialization.internal.BooleanSerializer, rdDetected)
                        seen1 = seen1 or 0x8
                    }
                    36 -> {
                        vmPercentage = inputComposite.decodeNullableSerializableElement(descriptor, 36, kotlinx.serialization.internal.IntSerializer, vmPercentage)
                        seen1 = seen1 or 0x10
                    }
                    37 -> {
                        fridaDetection = inputComposite.decodeNullableSerializableElement(descriptor, 37, FridaDetectionSerializer, fridaDetection)
                        seen1 = seen1 or 0x20
                    }
                    38 -> {
                        isPrivateSpace = inputComposite.decodeNullableSerializableElement(descriptor, 38, PrivateSpaceInfoSerializer, isPrivateSpace)
                        seen1 = seen1 or 0x40
                    }
                    39 -> {
                        isDebuggerConnected = inputComposite.decodeNullableSerializableElement(descriptor, 39, kotlinx.serialization.internal.BooleanSerializer, isDebuggerConnected)
                        seen1 = seen1 or 0x80
                    }
                    40 -> {
                        interfaces = inputComposite.decodeNullableSerializableElement(descriptor, 40, lazySerializers[40].value as DeserializationStrategy<List<String>?>, interfaces)
                        seen1 = seen1 or 0x100
                    }
                    41 -> {
                        deviceCheck = inputComposite.decodeNullableSerializableElement(descriptor, 41, kotlinx.serialization.internal.StringSerializer, deviceCheck)
                        seen1 = seen1 or 0x200
                    }
                    42 -> {
                        screenCaptured = inputComposite.decodeNullableSerializableElement(descriptor, 42, kotlinx.serialization.internal.BooleanSerializer, screenCaptured)
                        seen1 = seen1 or 0x400
                    }
                    43 -> {
                        screenMirrored = inputComposite.decodeNullableSerializableElement(descriptor, 43, kotlinx.serialization.internal.BooleanSerializer, screenMirrored)
                        seen1 = seen1 or 0x800
                    }
                    44 -> {
                        audioSessionInfo = inputComposite.decodeNullableSerializableElement(descriptor, 44, AudioSessionInfoSerializer, audioSessionInfo)
                        // Index 44 sets bit 12, 0x1000. If all thirteen optional elements from 32
                        // to 44 arrive, seen1 equals 0x1FFF, the same 8191 the sequential branch
                        // assigns.
                        seen1 = seen1 or 0x1000
                    }
                    else -> {
                        // This branch is reached for any index outside 0 to 44 other than -1, so
                        // the decoder fails rather than quietly dropping an element it cannot
                        // place.
                        throw kotlinx.serialization.UnknownFieldException(index)
                    }
                }
            }
        }
        // The structure is closed before the required-element check, so a missing-field error is
        // raised only after the whole input object has been consumed.
        inputComposite.endStructure(descriptor)
        // Elements 0 to 11 and 27 are required; all of seen1 is optional. The argument order must
        // follow element index order. Values for elements whose bits are clear are the placeholders
        // set above.
        if ((seen0 and 0x8000FFF) != 0x8000FFF) kotlinx.serialization.internal.throwMissingFieldException(seen0, 0x8000FFF, descriptor)
        // This line is reached only when all thirteen required bits are set, so each !! on a
        // required String holds. For example, keyed input that omits only lang (index 6) leaves
        // seen0 and 0x8000FFF equal to 0x8000FBF, and the check above throws with seen0 and the
        // mask so the missing element can be identified. seen1 is never tested here.
        return DeviceItem(adId!!, appPackage!!, appVersion!!, osVersion!!, fingerprint!!, brand!!, lang!!, limitAdTracking,
            model!!, resolution!!, sdkVersion!!, timeOffset, manufacter, product, device, board, apiLevel, tags, devEnabled,
            adbEnabled, mockEnabled, vpnConnected, jwsResult, integrityJwsResult, checks, hasUsbConnection, isCharging,
            timestamp, localId, mockLocationEnabled, remoteControlEnabled, testSigningEnabled, connectionType, macAddress,
            vmDetected, rdDetected, vmPercentage, fridaDetection, isPrivateSpace, isDebuggerConnected, interfaces,
            deviceCheck, screenCaptured, screenMirrored, audioSessionInfo)
    }
    
    /**
     * Elements are written in index order, 0 to 44. Formats that read sequentially depend on this
     * matching the order of the sequential branch in deserialize.
     */
    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: DeviceItem) {
        // Every element write goes through this composite encoder. endStructure at the end closes
        // it.
        val outputComposite = encoder.beginStructure(descriptor)
        // The same entries 33 and 40 supply the list serializers, so a written list can be read
        // back with the serializer that deserialize uses.
        val lazySerializers = DeviceItem.childSerializers
        // Required elements are written unconditionally, with no default check, so every encoded
        // DeviceItem carries all thirteen of them.
        outputComposite.encodeStringElement(descriptor, 0, value.adId)
        outputComposite.encodeStringElement(descriptor, 1, value.appPackage)
        outputComposite.encodeStringElement(descriptor, 2, value.appVersion)
        outputComposite.encodeStringElement(descriptor, 3, value.osVersion)
        outputComposite.encodeStringElement(descriptor, 4, value.fingerprint)
        outputComposite.encodeStringElement(descriptor, 5, value.brand)
        outputComposite.encodeStringElement(descriptor, 6, value.lang)
        // limitAdTracking is written as a plain Boolean at index 7, matching the non-nullable
        // BooleanSerializer at that position in childSerializers.
        outputComposite.encodeBooleanElement(descriptor, 7, value.limitAdTracking)
        outputComposite.encodeStringElement(descriptor, 8, value.model)
        outputComposite.encodeStringElement(descriptor, 9, value.resolution)
        outputComposite.encodeStringElement(descriptor, 10, value.sdkVersion)
        outputComposite.encodeIntElement(descriptor, 11, value.timeOffset)
        // An optional element is written when it is non-null. When it is null, it is written only
        // if the format asks for defaults, for example Json with encodeDefaults enabled. A skipped
        // null round-trips, because deserialize leaves an absent optional element at null.
        if (outputComposite.shouldEncodeElementDefault(descriptor, 12) || value.manufacter != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 12, kotlinx.serialization.internal.StringSerializer, value.manufacter)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 13) || value.product != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 13, kotlinx.serialization.internal.StringSerializer, value.product)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 14) || value.device != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 14, kotlinx.serialization.internal.StringSerializer, value.device)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 15) || value.board != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 15, kotlinx.serialization.internal.StringSerializer, value.board)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 16) || value.apiLevel != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 16, kotlinx.serialization.internal.IntSerializer, value.apiLevel)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 17) || value.tags != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 17, kotlinx.serialization.internal.StringSerializer, value.tags)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 18) || value.devEnabled != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 18, kotlinx.serialization.internal.BooleanSerializer, value.devEnabled)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 19) || value.adbEnabled != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 19, kotlinx.serialization.internal.BooleanSerializer, value.adbEnabled)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 20) || value.mockEnabled != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 20, kotlinx.serialization.internal.BooleanSerializer, value.mockEnabled)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 21) || value.vpnConnected != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 21, kotlinx.serialization.internal.BooleanSerializer, value.vpnConnected)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 22) || value.jwsResult != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 22, kotlinx.serialization.internal.StringSerializer, value.jwsResult)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 23) || value.integrityJwsResult != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 23, kotlinx.serialization.internal.StringSerializer, value.integrityJwsResult)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 24) || value.checks != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 24, kotlinx.serialization.internal.StringSerializer, value.checks)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 25) || value.hasUsbConnection != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 25, kotlinx.serialization.internal.BooleanSerializer, value.hasUsbConnection)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 26) || value.isCharging != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 26, kotlinx.serialization.internal.BooleanSerializer, value.isCharging)
        }
        // timestamp sits between the optional elements 26 and 28 but is required, so it is written
        // unconditionally like elements 0 to 11.
        outputComposite.encodeLongElement(descriptor, 27, value.timestamp)
        if (outputComposite.shouldEncodeElementDefault(descriptor, 28) || value.localId != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 28, kotlinx.serialization.internal.LongSerializer, value.localId)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 29) || value.mockLocationEnabled != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 29, kotlinx.serialization.internal.BooleanSerializer, value.mockLocationEnabled)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 30) || value.remoteControlEnabled != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 30, kotlinx.serialization.internal.BooleanSerializer, value.remoteControlEnabled)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 31) || value.testSigningEnabled != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 31, kotlinx.serialization.internal.BooleanSerializer, value.testSigningEnabled)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 32) || value.connectionType != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 32, kotlinx.serialization.internal.StringSerializer, value.connectionType)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 33) || value.macAddress != null) {
            // The cast to SerializationStrategy<List<String>> is unchecked. When null does get
            // written, encodeNullableSerializableElement handles it, so the non-null type argument
            // still accepts value.macAddress.
            outputComposite.encodeNullableSerializableElement(descriptor, 33, lazySerializers[33].value as SerializationStrategy<List<String>>, value.macAddress)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 34) || value.vmDetected != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 34, kotlinx.serialization.internal.BooleanSerializer, value.vmDetected)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 35) || value.rdDetected != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 35, kotlinx.serialization.internal.BooleanSerializer, value.rdDetected)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 36) || value.vmPercentage != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 36, kotlinx.serialization.internal.IntSerializer, value.vmPercentage)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 37) || value.fridaDetection != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 37, FridaDetectionSerializer, value.fridaDetection)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 38) || value.isPrivateSpace != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 38, PrivateSpaceInfoSerializer, value.isPrivateSpace)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 39) || value.isDebuggerConnected != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 39, kotlinx.serialization.internal.BooleanSerializer, value.isDebuggerConnected)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 40) || value.interfaces != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 40, lazySerializers[40].value as SerializationStrategy<List<String>>, value.interfaces)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 41) || value.deviceCheck != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 41, kotlinx.serialization.internal.StringSerializer, value.deviceCheck)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 42) || value.screenCaptured != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 42, kotlinx.serialization.internal.BooleanSerializer, value.screenCaptured)
        }
        if (outputComposite.shouldEncodeElementDefault(descriptor, 43) || value.screenMirrored != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 43, kotlinx.serialization.internal.BooleanSerializer, value.screenMirrored)
        }
        // This is the last element. Skipping it when null leaves the output ending at whichever
        // earlier element was written last.
        if (outputComposite.shouldEncodeElementDefault(descriptor, 44) || value.audioSessionInfo != null) {
            outputComposite.encodeNullableSerializableElement(descriptor, 44, AudioSessionInfoSerializer, value.audioSessionInfo)
        }
        // endStructure must come after every element write. It closes the structure that
        // beginStructure opened at the top of serialize.
        outputComposite.endStructure(descriptor)
    }
}
