/*
 * Runs single steps of the session check loop on a session one real check has prepared: a forced
 * check the server demands once the interval passes, device info at most once a minute, and
 * cancellation while metrics are pushed.
 */
package app.sync

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.sdk.AbstractSdkSession
import tech.solnovia.sdk.CheckSession
import tech.solnovia.sdk.SdkUnderTest.BRAND
import tech.solnovia.sdk.SdkUnderTest.feedFix
import tech.solnovia.sdk.SdkUnderTest.sdk
import tech.solnovia.sdk.SdkUnderTest.server

/** The modern loop's steps, one at a time on a session a one-off check has set up. */
@RunWith(RobolectricTestRunner::class)
class SessionCheckLoopTest {
    /**
     * Feeds a fix, opens a session and runs one check, so the session has its config, host and
     * check id before a loop step runs.
     */
    private fun checked(user: String): CheckSession {
        feedFix(40.2, -74.5)
        val handle = sdk.session("short-legacy-key", user, BRAND)
        handle.checker().check()
        return (handle as AbstractSdkSession).sessionState()
    }

    /**
     * Builds the loop from the live SDK component's parts; sendMetrics defaults to doing nothing.
     */
    private fun monitor(session: CheckSession, sendMetrics: CoroutineAction = {}): SessionCheckLoop {
        val component = sdk.privateServices.serviceHolder.component
        return SessionCheckLoop(session, component.checkRunner, component.environment.xpointApi, component.environment.environment, component.lastNetworkState, component.clientConfigService, sendMetrics)
    }

    @Test
    fun connectionCheckTakesServerDemandedForcedCheck() {
        val session = checked("connection")
        // short-legacy-key's interval is 1 s: past it the server demands FORCE_CHANGE_IP
        Thread.sleep(1100)
        // A nonzero GPS send time, so its reset to 0 by the forced check can be seen.
        session.dataTimings.update(DataCollectionErrorType.GPS, 1L)
        runBlocking { monitor(session).checkConnection() }
        assertEquals(CheckRequestType.FORCE_CHANGE_IP, session.checkType())
        assertEquals(0L, session.lastSendTime(DataCollectionErrorType.GPS))
    }

    @Test
    fun deviceInfoGoesAtMostOnceAMinute() {
        val session = checked("device-once")
        // Counts device uploads that carry this session's check id, so uploads from other tests'
        // sessions are not counted.
        fun sent() = server.received("device").count {
            it.jsonObject["checkContext"]!!.jsonObject["sessionId"]!!.jsonPrimitive.content == session.checkUuid
        }
        val checkLoop = monitor(session)
        // Two calls in a row: the second falls within the minute and sends nothing.
        runBlocking { checkLoop.checkDevice(); checkLoop.checkDevice() }
        assertEquals(1, sent())
    }

    @Test
    fun cancelledLoopStopsWithoutSwitchingHost() {
        val session = checked("cancelled")
        session.pristine.set(true)
        session.hostPrefix.ref.set("second-stand")
        val pushing = CompletableDeferred<Unit>()
        // sendMetrics signals that the push has begun, then suspends until the loop is cancelled.
        val checkLoop = monitor(session) { pushing.complete(Unit); awaitCancellation() }
        runBlocking {
            val loop = launch(Dispatchers.IO) { checkLoop.process() }
            // Cancelled only once the push is under way; the timeout fails the test if it never
            // starts.
            withTimeout(20_000) { pushing.await() }
            loop.cancelAndJoin()
        }
        assertEquals("second-stand", session.hostPrefix.ref.get())
        session.stop()
    }
}
