/*
 * Checks the hand-written kotlinx.serialization serializers of the check, area, metric and upload
 * DTOs. It confirms that each class's serializer() returns its custom object. It confirms that
 * each DTO survives a JSON encode and decode with equality, and it checks how missing required and
 * optional fields are treated. The fixtures at the top are reused inside larger requests.
 * assertRoundTrip returns the JSON so a test can also inspect its text.
 */
package dto

import app.sync.DataCollectionErrorType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import model.SessionMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.sdk.CheckResponseError
import tech.solnovia.sdk.CheckResponseStatus

class DtoSerializationTest {
    private val area = JurisdictionArea("nj", "New Jersey")
    private val debug = DebugInfo("2.1", "ok")
    /**
     * client fills requestType, initialRequestId and jurisdictionArea, so the missing-field test
     * can show them dropping to null.
     */
    private val client = ClientInfo(
        "s1", "r1", "u1", "d1", SystemInfo("android", "1.0"), DeviceInfo("acme", "x1", "14", 34),
        "brand", null, CheckRequestType.WAGERING_START, null, "r0", area,
    )
    private val context = CheckContext(
        CheckRequestType.FORCE, SessionMode.SDK, LicenseType.LITE, platform = "android", userId = "u1",
        deviceId = "d1", sessionId = "s1", regionChange = true,
    )
    private val gps = GpsItem("ad", 40_712_776, -74_005_974, accuracy = 5f, provider = "fused", timestamp = 1000, source = 2)
    private val wifi = WiFiItem("ad", "aa:bb", true, "home", level = -40, lastSeen = 990, timestamp = 1000)
    private val cell = CellItem(
        "ad", 7, 11, "lte", "310", "260", 5, 6, timestamp = 1000,
        sectors = setOf(BaseStationSector(1, 2, -90, 999)),
    )
    /**
     * device carries the nested detection, private-space and audio objects, so their serializers
     * are exercised inside DeviceItem.
     */
    private val device = DeviceItem(
        "ad", "app.pkg", "5.5.0", "14", "fp", "acme", "en", false, "x1", "1080x2400", "34", 60,
        timestamp = 1000, macAddress = listOf("m1"), interfaces = listOf("wlan0"),
        fridaDetection = FridaDetection(false, false, true, false, false, false),
        isPrivateSpace = PrivateSpaceInfo(true, false, false, true),
        audioSessionInfo = AudioSessionInfo("normal", null, listOf("mic"), emptyList()),
    )
    private val app = AppItem("ad", "com.x", 1, listOf("CAMERA"), true, 3, "X", 1000)
    private val pcApp = PcAppItem("ad", "Tool", "/bin/tool", connections = listOf("10.0.0.1"), timestamp = 1000)
    private val errors = listOf(DataCollectionErrors(DataCollectionErrorType.WIFI, listOf("off")))

    /**
     * Equality after decoding relies on each class's equals, and the JSON string is returned for
     * text checks.
     */
    private fun <T> assertRoundTrip(serializer: KSerializer<T>, value: T): String {
        val json = Json.encodeToString(serializer, value)
        assertEquals(value, Json.decodeFromString(serializer, json))
        return json
    }

    @Test
    fun eachClassUsesItsHandWrittenSerializer() {
        // assertSame shows that serializer() returns the very object named here.
        assertSame(ClientInfoSerializer, ClientInfo.serializer())
        assertSame(CheckContextSerializer, CheckContext.serializer())
        assertSame(LocationCheckRequestSerializer, LocationCheckRequest.serializer())
        assertSame(CheckDeviceRequestSerializer, CheckDeviceRequest.serializer())
        assertSame(CheckStatusSerializer, CheckStatus.serializer())
        assertSame(JurisdictionAreaRequestSerializer, JurisdictionAreaRequest.serializer())
        assertSame(JurisdictionAreaDictionaryResponseSerializer, JurisdictionAreaDictionaryResponse.serializer())
        assertSame(MetricRequestSerializer, MetricRequest.serializer())
        assertSame(AuxMetricsRequestSerializer, AuxMetricsRequest.serializer())
        assertSame(TraceRouteRequestSerializer, TraceRouteRequest.serializer())
        assertSame(GpsItemSerializer, GpsItem.serializer())
        assertSame(DeviceItemSerializer, DeviceItem.serializer())
        // The generic containers take an element serializer, so their result is checked by type
        // rather than by identity.
        assertTrue(Items.serializer(GpsItem.serializer()) is ItemsSerializer<*>)
        assertTrue(BatchedItems.serializer(AppItem.serializer()) is BatchedItemsSerializer<*>)
    }

    @Test
    fun checkRequestsRoundTrip() {
        val json = assertRoundTrip(ClientInfo.serializer(), client)
        // The enum is written by its name, checkPhase never appears in the output, and the JSON
        // doubles as the failure message.
        assertTrue(json, json.contains("\"requestType\":\"WAGERING_START\"") && !json.contains("checkPhase"))
        assertRoundTrip(CheckContext.serializer(), context)
        assertRoundTrip(
            LocationCheckRequest.serializer(),
            LocationCheckRequest(context, setOf(gps), setOf(wifi), setOf(cell), device, errors, "h", 2),
        )
        assertRoundTrip(CheckDeviceRequest.serializer(), CheckDeviceRequest(listOf(app), listOf(pcApp), context, errors))
        // Named arguments leave the app lists at their defaults, so defaulted fields are also
        // round-tripped.
        assertRoundTrip(CheckDeviceRequest.serializer(), CheckDeviceRequest(checkContext = context, dataCollectionErrors = emptyList()))
        assertRoundTrip(CheckConnectionRequest.serializer(), CheckConnectionRequest(context, "c1"))
        assertRoundTrip(PingRequest.serializer(), PingRequest(client, "c1"))
        assertRoundTrip(PingResponse.serializer(), PingResponse(CheckRequestType.INTERVAL, debug, 5))
    }

    @Test
    fun checkAnswersRoundTrip() {
        val status = CheckStatus(
            listOf(CheckResponseError(12, "outside", "geo")), "r1", CheckResponseStatus.DENIED, 60,
            CheckRequestType.INTERVAL, debug, "jwt", latitude = 40.7, jurisdictionArea = area,
        )
        assertRoundTrip(CheckStatus.serializer(), status)
        assertRoundTrip(ForceCheckInitResponse.serializer(), ForceCheckInitResponse("j1", debug))
        assertRoundTrip(ForceCheckStatusRequest.serializer(), ForceCheckStatusRequest("j1", client))
        assertRoundTrip(ForceCheckStatusResponse.serializer(), ForceCheckStatusResponse(debug, "j1", "DONE", status))
    }

    @Test
    fun jurisdictionAreaExchangesRoundTrip() {
        assertRoundTrip(JurisdictionAreaRequest.serializer(), JurisdictionAreaRequest(client, listOf(gps)))
        assertRoundTrip(JurisdictionAreaResponse.serializer(), JurisdictionAreaResponse(area, listOf(area), debug))
        assertRoundTrip(JurisdictionAreaDictionaryRequest.serializer(), JurisdictionAreaDictionaryRequest(null))
        assertRoundTrip(
            JurisdictionAreaDictionaryResponse.serializer(),
            JurisdictionAreaDictionaryResponse(listOf(area, JurisdictionArea("pa", "Pennsylvania")), debug),
        )
    }

    @Test
    fun metricsTraceRoutesAndMissedChecksRoundTrip() {
        val metrics = listOf(MetricItem(MetricType.FULL_TIME, 120, 1000), MetricItem(MetricType.GPS_SEND_TIME, 3, 1001))
        assertRoundTrip(MetricRequest.serializer(), MetricRequest("c1", client, metrics))
        assertRoundTrip(AuxMetricsRequest.serializer(), AuxMetricsRequest(listOf("FULL_TIME"), listOf("120"), listOf(1000L), client))
        // The second hop sets only its address, so nulls in every other field must survive.
        val hops = listOf(TraceRouteItem(1, 1.5, null, 2.0, "gw", "10.0.0.1"), TraceRouteItem(null, null, null, null, null, "10.0.0.2"))
        // TraceRouteRequest carries its hops as JSON strings, so each hop is encoded first and its
        // own round trip is checked separately.
        val hopsJson = hops.map { Json.encodeToString(TraceRouteItem.serializer(), it) }
        assertEquals(hops, hopsJson.map { Json.decodeFromString(TraceRouteItem.serializer(), it) })
        assertRoundTrip(TraceRouteRequest.serializer(), TraceRouteRequest(hopsJson, 1000, client, "example.test"))
        assertRoundTrip(MissingRequest.serializer(), MissingRequest("Timeout", 30, client, 1000, 12, "java.io.IOException"))
    }

    @Test
    fun uploadBatchesRoundTripWithEachRowType() {
        val key = UserKey("d1", "u1", "brand", area)
        val info = SystemInfo("android", "1.0")
        // Items is generic over its row type, so every row type is round-tripped inside the same
        // envelope. The DeviceItem batch uses a two-argument UserKey so that its defaults are
        // covered too.
        assertRoundTrip(Items.serializer(GpsItem.serializer()), Items("adId", info, key, "c1", setOf(gps), setOf("late")))
        assertRoundTrip(Items.serializer(WiFiItem.serializer()), Items("adId", info, key, "c1", setOf(wifi), emptySet()))
        assertRoundTrip(Items.serializer(CellItem.serializer()), Items("adId", info, key, "c1", setOf(cell), emptySet()))
        assertRoundTrip(Items.serializer(DeviceItem.serializer()), Items("adId", info, UserKey("d1", "u1"), "c1", setOf(device), emptySet()))
        assertRoundTrip(Items.serializer(PcAppItem.serializer()), Items("adId", info, key, "c1", setOf(pcApp), emptySet()))
        assertRoundTrip(
            BatchedItems.serializer(AppItem.serializer()),
            BatchedItems("adId", info, key, "c1", 1, 3, setOf(app, app.copy(packageName = "com.y")), setOf("e"), setOf(gps)),
        )
    }

    @Test
    fun missingRequiredFieldIsRefusedAndMissingOptionalTakesItsDefault() {
        val json = Json.encodeToString(ClientInfo.serializer(), client)
        try {
            // Removing "userId":"u1" together with its comma keeps the JSON valid.
            Json.decodeFromString(ClientInfo.serializer(), json.replace("\"userId\":\"u1\",", ""))
            fail("a ClientInfo without userId must be refused")
        } catch (e: MissingFieldException) {
            // The exception lists exactly the names that were missing.
            assertEquals(listOf("userId"), e.missingFields)
        }
        // Cutting at ,"requestType" and closing the brace drops every field from requestType
        // onward. The result equals client with those three fields null, so they are optional and
        // come last in the encoded order.
        val noOptionals = Json.decodeFromString(ClientInfo.serializer(), json.substringBefore(",\"requestType\"") + "}")
        assertEquals(client.copy(requestType = null, initialRequestId = null, jurisdictionArea = null), noOptionals)

        val before = System.currentTimeMillis()
        // A missing timestamp is filled from the clock while decoding, so it is no earlier than
        // the time taken before.
        val metric = Json.decodeFromString(MetricItem.serializer(), """{"metric":"FULL_TIME","value":5}""")
        assertTrue(metric.timestamp >= before)
        // A null mode is accepted, and an absent inputs list becomes empty.
        val audio = Json.decodeFromString(AudioSessionInfo.serializer(), """{"mode":null,"category":"c"}""")
        assertEquals(emptyList<String>(), audio.inputs)
        // An empty collectionType comes back as the same empty string rather than being replaced
        // by a default.
        val wifiJson = Json.encodeToString(WiFiItem.serializer(), wifi.copy(collectionType = ""))
        assertEquals("", Json.decodeFromString(WiFiItem.serializer(), wifiJson).collectionType)
        try {
            // metric has no default, so leaving it out is refused.
            Json.decodeFromString(MetricItem.serializer(), """{"value":5}""")
            fail("a MetricItem without metric must be refused")
        } catch (expected: MissingFieldException) {
        }
    }
}
