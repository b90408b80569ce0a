/*
 * Runs StandInServer in process and drives its HTTP endpoints with the JDK HttpClient, asserting
 * status codes and JSON bodies. Each test starts a fresh server and stops it afterwards; the field
 * is reassignable because one test restarts the server on a modified data file, and the After hook
 * must stop whichever instance is current. Requests go through post, which adds the client key and
 * environment query parameters and a fixed User-Agent, and through check, which builds a location
 * check body. The data file decides which areas belong to each key and brand.
 */
package server

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class StandInServerTest {
    /**
     * Replaced in pingAsksForACheckOnceTheLastOneIsOverdue, hence var.
     */
    private var server = StandInServer()
    private val http = HttpClient.newHttpClient()

    @Before
    fun start() {
        server.start(0)
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * The key defaults to KEY; passing another key is how the tests reach the per-key answers and
     * the 403 path.
     */
    private fun post(path: String, body: String, key: String = KEY): HttpResponse<String> = http.send(
        HttpRequest.newBuilder(URI("${server.baseUrl}$path?clientKey=$key&env=production"))
            .header("User-Agent", "xpoint-sdk-web/5.5.0 test-ua")
            .POST(HttpRequest.BodyPublishers.ofString(body)).build(),
        HttpResponse.BodyHandlers.ofString()
    )

    /**
     * Coordinates are in millionths of a degree, so 40_220_000 is 40.22.
     */
    private fun check(latE6: Int, lngE6: Int, area: String?): JsonObject {
        // The fragment carries its leading comma, so a null area still leaves the checkContext
        // object valid JSON.
        val areaField = area?.let { ""","jurisdictionAreaId":"$it"""" } ?: ""
        // The first GPS item sits at 0, 0 with timestamp 1 and the second at the given point with
        // timestamp 2; the expected results match the later point.
        val body = """{"checkContext":{"sdkMode":"SDK","platform":"ANDROID","userId":"u1","deviceId":"d1",
            "clientBrandId":"wagerwire"$areaField},
            "gpsItems":[{"adId":"","latitudeE6":0,"longitudeE6":0,"timestamp":1},
                        {"adId":"","latitudeE6":$latE6,"longitudeE6":$lngE6,"timestamp":2}],
            "wifiItems":[],"cellsItems":[],"deviceInfoItem":{},"dataCollectionErrors":[]}"""
        val response = post(StandInServer.CHECK, body)
        assertEquals(200, response.statusCode())
        return Json.parseToJsonElement(response.body()).jsonObject
    }

    private fun JsonObject.str(name: String) = getValue(name).jsonPrimitive.content

    @Test
    fun checkInsideTheSessionAreaIsAllowed() {
        // Trenton, NJ
        val result = check(40_220_000, -74_760_000, "NJ")
        assertEquals("ALLOWED", result.str("status"))
        assertEquals("NJ", result.getValue("jurisdictionArea").jsonObject.str("id"))
        assertEquals("300", result.str("nextCheckInterval"))
        assertTrue(result.getValue("errors").jsonArray.isEmpty())
        // The whole jwt field must decode as one URL-safe Base64 string whose text contains the
        // request id and the status.
        val token = String(java.util.Base64.getUrlDecoder().decode(result.str("jwt")))
        assertTrue(token, token.contains(result.str("requestId")) && token.contains("ALLOWED"))
        // The server keeps the User-Agent of the last request, here the one that post sets.
        assertEquals("xpoint-sdk-web/5.5.0 test-ua", server.lastUserAgent)
    }

    @Test
    fun checkOutsideTheSessionAreaIsDeniedWithTheError() {
        // Denver lies in CO, an area of the brand, but not in the session's NJ.
        val result = check(39_740_000, -104_990_000, "NJ")
        assertEquals("DENIED", result.str("status"))
        // Exactly one error is expected; single() fails on zero or several.
        val error = result.getValue("errors").jsonArray.single().jsonObject
        assertEquals(StandInServer.ERROR_OUTSIDE_AREA.toString(), error.str("code"))
        assertEquals("Location is outside New Jersey", error.str("description"))
        // Without a session area any area of the brand will do.
        assertEquals("ALLOWED", check(39_740_000, -104_990_000, null).str("status"))
    }

    @Test
    fun areasFollowKeyAndBrandOfTheDataFile() {
        fun ids(brand: String?, key: String = KEY): List<String> {
            val brandField = brand?.let { "\"$it\"" } ?: "null"
            val response = post(StandInServer.AREAS, """{"clientBrand":$brandField}""", key)
            assertEquals(200, response.statusCode())
            val areas = Json.parseToJsonElement(response.body()).jsonObject.getValue("jurisdictionAreas").jsonArray
            return areas.map { it.jsonObject.str("id") }
        }
        // The expected lists are order-sensitive: the brand's own areas; every area of the key
        // when the brand is null; NV for the legacy key even with a brand that maps elsewhere; and
        // 403 for an unknown key.
        assertEquals(listOf("NJ", "CO"), ids("wagerwire"))
        assertEquals(listOf("NV"), ids("second-brand"))
        assertEquals(listOf("NJ", "CO", "NV"), ids(null))
        assertEquals(listOf("NV"), ids("wagerwire", "legacy-client-key"))
        assertEquals(403, post(StandInServer.AREAS, """{"clientBrand":null}""", "no-such-key").statusCode())
    }

    @Test
    fun preferableAreaHoldsTheNewestFix() {
        val body = """{"clientInfo":{"sessionId":"s","requestId":"r","userId":"u","deviceId":"d",
            "systemInfo":{"platform":"ANDROID"},"deviceInfo":{"brand":"b","model":"m","osVersion":"15"},
            "clientBrand":null,"customData":null},
            "gpsItems":[{"adId":"","latitudeE6":40220000,"longitudeE6":-74760000,"timestamp":1},
                        {"adId":"","latitudeE6":36170000,"longitudeE6":-115140000,"timestamp":9}]}"""
        // The newest fix, timestamp 9 at 36.17, -115.14, decides the preferable area NV rather
        // than the earlier NJ fix; the other areas come back as candidates in order.
        val response = Json.parseToJsonElement(post(StandInServer.AREA, body).body()).jsonObject
        assertEquals("NV", response.getValue("preferableArea").jsonObject.str("id"))
        assertEquals(listOf("NJ", "CO"), response.getValue("candidateAreas").jsonArray.map { it.jsonObject.str("id") })
    }

    @Test
    fun repeatedFailedResultIsAConflict() {
        val body = """{"clientInfo":{"sessionId":"s","requestId":"req-7","userId":"u","deviceId":"d",
            "systemInfo":{"platform":"ANDROID"},"deviceInfo":{"brand":"b","model":"m","osVersion":"15"},
            "clientBrand":"wagerwire","customData":null},"clientTimestamp":5,"errorCode":1001}"""
        assertEquals(200, post(StandInServer.MISSING, body).statusCode())
        // Posting the same body again, with the same request id req-7, is a conflict and is not
        // recorded, so only one entry lands in the missing log.
        assertEquals(409, post(StandInServer.MISSING, body).statusCode())
        assertEquals(1, server.received("missing").size)
    }

    @Test
    fun auxMetricsWithUnevenListsAreRejected() {
        val body = """{"types":["FULL_TIME"],"values":["1","2"],"timestamps":[1],"clientInfo":{}}"""
        // Types, values and timestamps have lengths 1, 2 and 1; the mismatch gives 400 and nothing
        // is stored.
        assertEquals(400, post(StandInServer.AUX_METRICS, body).statusCode())
        assertTrue(server.received("aux-metrics").isEmpty())
    }

    @Test
    fun pingAsksForACheckOnceTheLastOneIsOverdue() {
        fun pingCode(): String? {
            val requestId = check(40_220_000, -74_760_000, null).str("requestId")
            // The short sleep lets time pass after the check, so a zero interval is already
            // overdue when the ping arrives.
            Thread.sleep(5)
            val response = post(StandInServer.PING, """{"clientInfo":{},"checkRequestId":"$requestId"}""")
            return Json.parseToJsonElement(response.body()).jsonObject["code"]?.jsonPrimitive?.content
        }
        // With the data file's interval of 300 the check is not overdue, and the response carries
        // no code.
        assertEquals(null, pingCode())
        // The same client with a next check due at once.
        val data = java.io.File.createTempFile("stand-in", ".json")
        // Rewriting ["300"] to ["0"] in a temporary copy makes every next check due at once.
        data.writeText(java.io.File(StandInServer.DATA_FILE).readText().replace("[\"300\"]", "[\"0\"]"))
        server.stop()
        // The new instance must be assigned to the field so that the After hook stops it.
        server = StandInServer(data).start(0)
        assertEquals("FORCE_CHANGE_IP", pingCode())
        data.delete()
    }

    private companion object {
        const val KEY = "demo-client-key"
    }
}
