/*
 * Drives the SDK's periodic checker end to end under Robolectric. Tests set the device position
 * with feedFix and read back what the shared test server received. Each test opens a session for a
 * client key and a user id, starts the checker with a callback that fills results, and takes
 * results one at a time through next(). The server's records are filtered by user id or session
 * id, so tests that share one server and one SDK do not count each other's calls. The same helpers
 * run against the "modern" and "legacy" short client keys.
 */
package tech.solnovia.sdk

import android.net.ConnectivityManager
import app.sync.ClockMonitor
import app.sync.EnvironmentType
import app.sync.Feature
import app.sync.FeatureConfig
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.sdk.SdkUnderTest.BRAND
import tech.solnovia.sdk.SdkUnderTest.feedFix
import tech.solnovia.sdk.SdkUnderTest.sdk
import tech.solnovia.sdk.SdkUnderTest.server

@RunWith(RobolectricTestRunner::class)
class PeriodicCheckerTest {
    /**
     * Every session in this file uses this area; across these tests the fix 40.2, -74.5 is
     * expected to be ALLOWED and 39.7, -105.0 to be DENIED.
     */
    private val newJersey = XpointSdkApi.JurisdictionArea("NJ", "New Jersey")
    /**
     * JUnit makes a new instance for each test, so this queue starts empty each time; it is a
     * blocking queue so the checker's callback thread can add to it while the test thread waits in
     * poll.
     */
    private val results = LinkedBlockingQueue<CheckResult>()

    private fun session(key: String, user: String) = sdk.session(key, user, BRAND).also { it.jurisdictionArea(newJersey) }

    /**
     * Waits up to 8 s; on timeout poll gives null and the !! throws, which fails the test instead
     * of hanging it.
     */
    private fun next(): CheckResult = results.poll(8, TimeUnit.SECONDS)!!

    // The ids the server issued to this user, in order
    private fun issued(user: String) = server.received("checks").map { it.jsonObject }
        .filter { it["userId"]?.jsonPrimitive?.content == user }.map { it["requestId"]!!.jsonPrimitive.content }

    /**
     * Polls every 20 ms until the checker is inactive or millis have passed, then asserts; a
     * checker still active at the deadline fails the test.
     */
    private fun awaitInactive(checker: XpointSdkApi.PeriodicChecker, millis: Long) {
        val deadline = System.currentTimeMillis() + millis
        while (checker.isActive() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertFalse(checker.isActive())
    }

    /**
     * The three ALLOWED results must carry exactly the ids the server issued to this user, in
     * order, so each result comes from its own server check with none dropped or doubled. The user
     * id must be unique to the test, because issued() counts all of that user's checks on the
     * shared server.
     */
    private fun repeatsThenDenies(key: String, user: String) {
        feedFix(40.2, -74.5)
        val checker = session(key, user).periodicChecker()
        checker.start { results.add(it) }
        val three = List(3) { next() }
        assertTrue(three.all { it.status == CheckResponseStatus.ALLOWED })
        assertEquals(issued(user), three.map { it.requestId })
        assertTrue(checker.isActive())
        // Moving the fix out of the area turns the next periodic result into a denial.
        feedFix(39.7, -105.0)
        assertEquals(CheckResponseStatus.DENIED, next().status)
        // The processor stops the session right after the denial reaches the callback
        awaitInactive(checker, 2000)
    }

    private fun stopEndsCalls(key: String, user: String) {
        feedFix(40.2, -74.5)
        val checker = session(key, user).periodicChecker()
        val scheduled = java.util.concurrent.atomic.AtomicInteger()
        // The first callback counts schedulings and the second collects results.
        checker.start({ scheduled.incrementAndGet() }, { results.add(it) })
        next()
        // By the time the first result arrives, the scheduling callback has run at least once.
        assertTrue(scheduled.get() > 0)
        checker.stop()
        // The number of checks issued is read after stop; 3.5 s later it must be the same, so no
        // scheduled call reached the server after stop.
        val count = issued(user).size
        Thread.sleep(3500)
        assertEquals(count, issued(user).size)
        assertFalse(checker.isActive())
    }

    @Test
    fun modernRepeatsAtServerIntervalThenDenies() = repeatsThenDenies("short-modern-key", "modern-repeat")

    @Test
    fun legacyRepeatsAtServerIntervalThenDenies() = repeatsThenDenies("short-legacy-key", "legacy-repeat")

    @Test
    fun modernStopEndsCalls() = stopEndsCalls("short-modern-key", "modern-stop")

    @Test
    fun legacyStopEndsCalls() = stopEndsCalls("short-legacy-key", "legacy-stop")

    // What the server received of [kind] from [user]'s device data uploads
    private fun uploads(kind: String, user: String) =
        server.received(kind).map { it.jsonObject }.filter { it["userKey"]?.jsonObject?.get("userId")?.jsonPrimitive?.content == user }

    @Test
    fun modernSendsDeviceDataAtMostOncePerPollingInterval() {
        feedFix(40.2, -74.5)
        val checker = session("short-modern-key", "modern-data").periodicChecker()
        checker.start { results.add(it) }
        next()
        val gps = uploads("gps", "modern-data").flatMap { it["rows"]!!.jsonArray }.map { it.jsonObject }
        // latitudeE6 holds degrees times one million, so 40.2 is sent as 40_200_000.
        assertTrue(gps.any { it["latitudeE6"]!!.jsonPrimitive.int == 40_200_000 })
        next()
        val types = listOf("gps", "wifi", "cell", "application", "deviceinfo")
        // After the second result, each of the five upload kinds must have reached the server at
        // least once for this user.
        val counts = types.map { uploads(it, "modern-data").size }
        assertTrue(counts.toString(), counts.all { it > 0 })
        // The polling interval (60 s) has not passed: the next pass sends nothing again
        next()
        checker.stop()
        // Three passes gave no new upload of any kind, because the counts after the third pass
        // equal those after the second.
        assertEquals(counts, types.map { uploads(it, "modern-data").size })
    }

    @Test
    fun modernPingsBetweenChecksAndTakesDemandedForcedCheck() {
        feedFix(40.2, -74.5)
        val handle = session("ping-modern-key", "modern-ping")
        // The cast reaches the session state, which the test reads and changes directly.
        val state = (handle as AbstractSdkSession).sessionState()
        val types = LinkedBlockingQueue<CheckRequestType>()
        val checker = handle.periodicChecker()
        // Each time a check is scheduled, the first callback records the request type the state
        // holds at that moment.
        checker.start({ types.add(state.checkType()) }, { results.add(it) })
        next()
        // Counts the pings whose checkContext names this user.
        fun pings() = server.received("pings").count { it.jsonObject["checkContext"]?.jsonObject?.get("userId")?.jsonPrimitive?.content == "modern-ping" }
        val deadline = System.currentTimeMillis() + 6000
        while (pings() == 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // polling-interval 2 s, next-check-interval 8 s: the ping comes before the second check
        assertEquals(1, issued("modern-ping").size)
        assertTrue(pings() > 0)
        // The second check is held back, so a later ping finds the first check overdue
        state.setCurrentCheckInterval(System.currentTimeMillis() + 3_600_000)
        // Waits for the forced check that the overdue ping demands.
        results.poll(12, TimeUnit.SECONDS)!!
        checker.stop()
        // The first check is a WAGERING_START; the only other check is the forced one, of type
        // FORCE_CHANGE_IP.
        assertEquals(listOf(CheckRequestType.WAGERING_START, CheckRequestType.FORCE_CHANGE_IP), types.toList())
    }

    @Test
    fun restartReplaysCachedAllowedResultFirst() {
        // demo-client-key runs the modern loop, legacy-client-key (area NV) the legacy processor
        for ((handle, lat, lng) in listOf(
            Triple(session(SdkUnderTest.KEY, "restart"), 40.2, -74.5),
            Triple(sdk.session("legacy-client-key", "restart-legacy", BRAND), 39.0, -117.0),
        )) {
            feedFix(lat, lng)
            val checker = handle.periodicChecker()
            checker.start { results.add(it) }
            // The first result comes from a fresh check; after stop, a restart with a new callback
            // must hand that same cached result over within 2 s.
            val first = next()
            checker.stop()
            val replayed = LinkedBlockingQueue<CheckResult>()
            checker.start { replayed.add(it) }
            assertEquals(first.requestId, replayed.poll(2, TimeUnit.SECONDS)!!.requestId)
            // lastResult keeps the replayed result, and the checker is active again after the
            // restart.
            assertEquals(first.requestId, checker.lastResult()?.requestId)
            assertTrue(checker.isActive())
            checker.stop()
        }
    }

    @Test
    fun failingStandHostMovesToNextOne() {
        feedFix(40.2, -74.5)
        val handle = session("short-modern-key", "failover")
        // Port 1 on the loopback address normally has nothing listening, so calls to this host
        // fail.
        val dead = "http://127.0.0.1:1"
        // The failing host comes first in the stand list, so the first check has to move on to the
        // second entry to succeed.
        val stands = listOf(JsonPrimitive(dead), JsonPrimitive(server.baseUrl))
        val features = mapOf("stand" to Feature("stand", stands), "use-modern-processor" to Feature("", listOf(JsonPrimitive("true"))))
        val env = EnvironmentType.PRODUCTION
        val state = (handle as AbstractSdkSession).sessionState()
        // Replaces the session's config with one whose only features are the stand list and the
        // modern processor switch.
        state.setConfig(FeatureConfig("", features, { _, _ -> true }, System::currentTimeMillis, env, ""))
        val checker = handle.periodicChecker()
        checker.start { results.add(it) }
        assertEquals(CheckResponseStatus.ALLOWED, next().status)
        // After the ALLOWED result, the host prefix points at the live server.
        assertEquals(server.baseUrl, state.hostPrefix.ref.get())
        checker.stop()
    }

    @Test
    fun networkChangeSendsDeviceInfoAgain() {
        feedFix(40.2, -74.5)
        val handle = session(SdkUnderTest.KEY, "reconnect")
        val checker = handle.periodicChecker()
        checker.start { results.add(it) }
        next()
        // Counts the device records sent for this session's id.
        fun sent() = server.received("device").count {
            it.jsonObject["checkContext"]!!.jsonObject["sessionId"]!!.jsonPrimitive.content == handle.sessionId()
        }
        val before = sent()
        val network = sdk.services.context.getSystemService(ConnectivityManager::class.java)!!.activeNetwork!!
        // Calls the SDK's registered network callback as the system would when a network becomes
        // available.
        sdk.privateServices.connectionState.networkCallback.onAvailable(network)
        val deadline = System.currentTimeMillis() + 6000
        while (sent() == before && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(sent() > before)
        checker.stop()
    }

    @Test
    fun clockJumpStopsTheModernLoop() {
        feedFix(40.2, -74.5)
        val checker = session(SdkUnderTest.KEY, "clock-jump").periodicChecker()
        checker.start { results.add(it) }
        next()
        // The wall clock seen last was an hour behind: the loop's next pass sees it jump
        ClockMonitor.isTimeUnchanged(System.currentTimeMillis() - 3_600_000)
        awaitInactive(checker, 5000)
        // The stopped loop leaves an IDLE result as its last one.
        assertEquals(CheckResponseStatus.IDLE, checker.lastResult()?.status)
    }

    @Test
    fun resultCallbackTakesNextResultAndTimeoutEndsActivity() {
        feedFix(40.2, -74.5)
        // With a timeout of 2500 ms, the session stops counting as active once that time has
        // passed.
        val checker = session("short-legacy-key", "callback").periodicChecker().timeout(2500)
        checker.start { results.add(it) }
        next()
        val other = LinkedBlockingQueue<CheckResult>()
        // Setting a new result callback sends the next result only to it; the old queue stays
        // empty.
        checker.resultCallback { other.add(it) }
        assertEquals(CheckResponseStatus.ALLOWED, other.poll(8, TimeUnit.SECONDS)?.status)
        assertTrue(results.isEmpty())
        // Past the timeout the session no longer counts as active
        Thread.sleep(1000)
        assertFalse(checker.isActive())
        checker.stop()
    }
}
