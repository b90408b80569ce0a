/*
 * Round-trips a stored missing request through its JSON serializer and checks which fields are
 * written and which are rebuilt on reading.
 */
package app.sync

import dto.ClientInfo
import dto.DeviceInfo
import dto.MissingRequest
import dto.SystemInfo
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class MissingRequestWithMetadataTest {
    private val request = MissingRequest(
        clientInfo = ClientInfo("s1", "r1", "u1", "d1", SystemInfo("android", "1.0"), DeviceInfo("acme", "x1", "14"), null, null),
        clientTimestamp = 1000,
        errorCode = 12,
    )

    @Test
    fun roundTripsAndDerivesKeyAndEnvironmentFromTheOriginalKey() {
        val stored = MissingRequestWithMetadata("client-key", request, 1000, attempt = 3)
        val json = Json.encodeToString(MissingRequestWithMetadataSerializer, stored)
        // key and environment equal what the original key gives, so they are left out and rebuilt.
        assertFalse(json, json.contains("\"key\""))
        val read = Json.decodeFromString(MissingRequestWithMetadataSerializer, json)
        assertEquals(stored, read)
        // Both are rebuilt from "client-key": the cache key as the key itself and PRODUCTION as
        // the environment.
        assertEquals("client-key", read.cacheKey)
        assertEquals(EnvironmentType.PRODUCTION, read.metadata)
        // failureReason was never given when the request was built and reads back as Undefined.
        assertEquals("Undefined", read.request.failureReason)

        // A key that differs from the original must be written out, and it too reads back equal.
        val moved = stored.copy(key = "other-key")
        assertEquals(moved, Json.decodeFromString(MissingRequestWithMetadataSerializer, Json.encodeToString(MissingRequestWithMetadataSerializer, moved)))
    }
}
