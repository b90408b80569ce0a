/*
 * Checks one-off and periodic checks made through sessions on the demo key, with the area set to
 * New Jersey. The tests look at what a result carries, what the server and the device's file
 * storage received, and how the SDK keeps track of external, deleted and default sessions. Each
 * test uses its own user id, so it can pick its own records out of the shared server's.
 */
package tech.solnovia.sdk

import java.util.Base64
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.solnovia.sdk.SdkUnderTest.BRAND
import tech.solnovia.sdk.SdkUnderTest.KEY
import tech.solnovia.sdk.SdkUnderTest.feedFix
import tech.solnovia.sdk.SdkUnderTest.sdk
import tech.solnovia.sdk.SdkUnderTest.server

@RunWith(RobolectricTestRunner::class)
class SessionsTest {
    private val newJersey = XpointSdkApi.JurisdictionArea("NJ", "New Jersey")

    /**
     * Every session made here gets the New Jersey area before any check.
     */
    private fun session(user: String) = sdk.session(KEY, user, BRAND).also { it.jurisdictionArea(newJersey) }

    @Test
    fun fixInsideAreaIsAllowedWithServerToken() {
        feedFix(40.2, -74.5)
        val result = session("inside").checker().check()
        assertEquals(CheckResponseStatus.ALLOWED, result.status)
        // The server's last recorded check is the one this call made, and the result must carry
        // that check's jwt unchanged.
        val issued = server.received("checks").last().jsonObject
        assertEquals(issued["jwt"]!!.jsonPrimitive.content, result.jwt)
        // The token is base64url-decoded as a whole, and its text must contain the ALLOWED status.
        assertTrue(Base64.getUrlDecoder().decode(result.jwt).decodeToString().contains("ALLOWED"))
        assertEquals("NJ", result.jurisdictionArea?.id)
        assertEquals(40.2, result.latitude!!, 1e-6)
    }

    @Test
    fun fixOutsideIsDeniedWithServerError() {
        feedFix(39.7, -105.0)
        // checkerLite is checked against the same area and must report the server's denial text.
        val result = session("outside").checkerLite().check()
        assertEquals(CheckResponseStatus.DENIED, result.status)
        assertEquals("Location is outside New Jersey", result.errorDescription())
    }

    @Test
    fun additionalGpsInsideTurnsDeniedIntoAllowed() {
        feedFix(39.7, -105.0)
        val handle = session("extra")
        assertEquals(CheckResponseStatus.DENIED, handle.checker().check(true).status)
        // An extra fix inside the area, timed one second ahead, makes the next forced check pass
        // even though the device fix is still outside.
        handle.additionalGps(40.2, -74.5, 5.0, System.currentTimeMillis() + 1000)
        assertEquals(CheckResponseStatus.ALLOWED, handle.checker().check(true).status)
    }

    @Test
    fun customDataIsSent() {
        feedFix(40.2, -74.5)
        val handle = session("custom")
        handle.customData("order-42")
        val results = ArrayBlockingQueue<CheckResult>(8)
        handle.periodicChecker().start { results.add(it) }
        assertEquals(CheckResponseStatus.ALLOWED, results.poll(10, TimeUnit.SECONDS)?.status)
        handle.periodicChecker().stop()
        // The last device record's checkContext carries the custom data set on this handle and the
        // handle's session id.
        val context = server.received("device").last().jsonObject["checkContext"]!!.jsonObject
        assertEquals("order-42", context["customData"]!!.jsonPrimitive.content)
        assertEquals(handle.sessionId(), context["sessionId"]!!.jsonPrimitive.content)
    }

    @Test
    fun oneOffResultReachesResultFlows() {
        feedFix(40.2, -74.5)
        val handle = session("flows")
        val result = handle.checker().check()
        assertEquals(CheckResponseStatus.ALLOWED, result.status)
        // A one-off check publishes its result to checkResultFlow and, paired with the session id,
        // to the replay cache of checkResultPairFlow.
        assertEquals(result, sdk.checkResultFlow.value)
        assertEquals(handle.sessionId() to result, sdk.checkResultPairFlow.replayCache.last())
    }

    @Test
    fun periodicCheckKeepsTheKeysHost() {
        feedFix(40.2, -74.5)
        val handle = session("periodic-host")
        val results = ArrayBlockingQueue<CheckResult>(8)
        handle.periodicChecker().start { results.add(it) }
        assertEquals(CheckResponseStatus.ALLOWED, results.poll(10, TimeUnit.SECONDS)?.status)
        handle.periodicChecker().stop()
        // After a periodic check, the session's host is still the one the SDK maps to this key.
        assertEquals(sdk.host(KEY), handle.host())
    }

    @Test
    fun unreachableHostGivesDenialKeptForResend() {
        feedFix(40.2, -74.5)
        val handle = session("unreachable")
        (handle as AbstractSdkSession).sessionState().host.ref.set("http://127.0.0.1:1")
        // The session host was set to the loopback port 1, where nothing normally listens, so the
        // check cannot reach a server.
        val result = handle.checker().check()
        assertEquals(CheckResponseStatus.DENIED, result.status)
        assertTrue(result.errorDescription(), result.errorDescription().startsWith("Check failed"))
        // The failed check is written under filesDir/pending; the test waits up to 5 s for a file
        // ending in .mr.
        val pending = java.io.File(sdk.services.context.filesDir, "pending")
        val deadline = System.currentTimeMillis() + 5000
        while (pending.list().isNullOrEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(pending.list()!!.any { it.endsWith(".mr") })
    }

    @Test
    fun deletedSessionLeavesActiveSessions() {
        // An external session takes the caller's id as its session id, so it can be looked up by
        // that id.
        val handle = sdk.externalSession(KEY, "deleted", "external-id-1").customData("x")
        assertTrue(sdk.activeSessions().any { it.sessionId() == "external-id-1" })
        assertEquals("external-id-1", sdk.sessionById("external-id-1")?.sessionId())
        // After deleteSession, the id is neither listed as active nor found by sessionById.
        handle.deleteSession()
        assertFalse(sdk.activeSessions().any { it.sessionId() == "external-id-1" })
        assertNull(sdk.sessionById("external-id-1"))
    }

    @Test
    fun emptyUserIdIsRefused() {
        val results = ArrayBlockingQueue<CheckResult>(2)
        // No brand is given here; the empty user id alone makes the first result a denial, which
        // reaches the callback within 5 s.
        sdk.session(KEY, "").periodicChecker().start { results.add(it) }
        val result = results.poll(5, TimeUnit.SECONDS)!!
        assertEquals(CheckResponseStatus.DENIED, result.status)
        assertEquals("Missing user ID", result.errorDescription())
    }

    @Test
    fun newDefaultStopsPreviousDefaultsChecks() {
        feedFix(40.2, -74.5)
        val first = sdk.defaultSession(KEY, "first", BRAND)
        val results = ArrayBlockingQueue<CheckResult>(8)
        first.periodicChecker().start { results.add(it) }
        results.poll(10, TimeUnit.SECONDS)
        assertTrue(first.periodicChecker().isActive())
        // Making a second default session stops the first one's periodic checker before
        // defaultSession returns, since isActive is read right after.
        val second = sdk.defaultSession(KEY, "second", BRAND)
        assertFalse(first.periodicChecker().isActive())
        assertEquals(second.sessionId(), sdk.defaultSession()?.sessionId())
        second.deleteSession()
    }
}
