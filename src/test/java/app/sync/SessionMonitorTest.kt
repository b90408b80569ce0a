package app.sync

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.solnovia.sdk.AbstractSdkSession
import tech.solnovia.sdk.CheckSession
import tech.solnovia.sdk.SdkUnderTest.BRAND
import tech.solnovia.sdk.SdkUnderTest.feedFix
import tech.solnovia.sdk.SdkUnderTest.sdk

/** The legacy processor's rules, with its calls run by hand (no job launcher). */
@RunWith(RobolectricTestRunner::class)
class SessionMonitorTest {
    private val monitor get() = sdk.privateServices.trafficMonitoring

    // A session whose config, host and server check id a one-off check has set
    private fun checked(key: String, user: String, lat: Double, lng: Double): CheckSession {
        feedFix(lat, lng)
        val handle = sdk.session(key, user, BRAND)
        handle.checker().check()
        return (handle as AbstractSdkSession).sessionState()
    }

    private fun runDue(session: CheckSession) = runBlocking { session.stopwatch(System.currentTimeMillis()) }

    private fun dueIn(session: CheckSession, name: String, from: Long) = session.stopwatch.taskQueue.value.getValue(name).timestamp - from

    @Test
    fun allowedResultSchedulesNextCheckTwoSecondsEarly() {
        // legacy-client-key's interval is 120 s (area NV); short-legacy-key's is 1 s
        for ((key, lat, lng, expected) in listOf(
            listOf("legacy-client-key", 39.0, -117.0, 118_000L), listOf("short-legacy-key", 40.2, -74.5, 2_000L),
        )) {
            val session = checked(key as String, "early-$key", lat as Double, lng as Double)
            assertTrue(monitor.wageringStart(session))
            // wageringStart is one-shot per session
            assertFalse(monitor.wageringStart(session))
            val now = System.currentTimeMillis()
            val delay = runBlocking { session.stopwatch(now) }
            assertEquals((expected as Long).toDouble(), dueIn(session, "check(INTERVAL)", now).toDouble(), 1500.0)
            // The dispatcher gives the delay to the earliest call left
            assertEquals(session.stopwatch.taskQueue.value.values.minOf { it.timestamp } - now, delay)
            session.stop()
        }
    }

    @Test
    fun deniedResultStopsTheSession() {
        val session = checked("legacy-client-key", "denied", 39.0, -117.0)
        assertTrue(monitor.wageringStart(session))
        feedFix(40.2, -74.5)
        assertEquals(null, runDue(session))
        assertFalse(session.isActive(true))
        assertTrue(session.stopwatch.taskQueue.value.isEmpty())
    }

    @Test
    fun pingForcesChangeIpCheckWhenServerSaysSo() {
        // Within the interval the ping cycle goes on
        val fresh = checked("legacy-client-key", "ping-fresh", 39.0, -117.0)
        fresh.pristine.set(true)
        monitor.schedulePing(fresh, true)
        runDue(fresh)
        assertEquals(setOf("sendPing"), fresh.stopwatch.taskQueue.value.keys)
        fresh.stop()
        // Past it, the server asks for FORCE_CHANGE_IP, checked at once
        val overdue = checked("short-legacy-key", "ping-overdue", 40.2, -74.5)
        overdue.pristine.set(true)
        Thread.sleep(1100)
        monitor.schedulePing(overdue, true)
        val now = System.currentTimeMillis()
        runBlocking { overdue.stopwatch(now) }
        assertEquals(0.0, dueIn(overdue, "check(FORCE_CHANGE_IP)", now).toDouble(), 1000.0)
        assertFalse("sendPing" in overdue.stopwatch.taskQueue.value)
        overdue.stop()
    }
}
