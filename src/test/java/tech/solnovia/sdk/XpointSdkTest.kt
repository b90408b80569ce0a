/*
 * Checks SDK-wide behavior on the shared singleton: the instance and its version and device id,
 * the logging callback's severity filter, host lookup and client key validity by key, the user
 * agent sent to the server, connectivity reporting, and that the log sender is started only once.
 */
package tech.solnovia.sdk

import android.net.ConnectivityManager
import app.logging.CompositeLoggers
import co.touchlab.kermit.Severity
import app.strings.StringDecoder
import app.strings.StringTable
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.solnovia.sdk.SdkUnderTest.KEY
import tech.solnovia.sdk.SdkUnderTest.sdk
import tech.solnovia.sdk.SdkUnderTest.server

@RunWith(RobolectricTestRunner::class)
class XpointSdkTest {

    @Test
    fun instanceVersionAndDeviceId() {
        assertSame(sdk, XpointSdk.apiInstance)
        assertEquals("5.5.0", sdk.version())
        val id = sdk.deviceId()
        assertTrue(id.isNotEmpty())
        // The device id stays the same across getInstance calls.
        assertEquals(id, XpointSdk.getInstance().deviceId())
    }

    @Test
    fun loggingCallbackGetsWarningsButNoDebugLines() {
        val writer = CompositeLoggers.writer
        // The writer's level and loggers are saved here and restored in the finally block, so the
        // callback set in this test is removed for later tests in the same process.
        val saved = writer.minLevel.get() to writer.loggers.get()
        val received = mutableListOf<String>()
        try {
            // With Warn as the lowest severity, the warning must reach the callback and the debug
            // line must not.
            sdk.loggingCallback(Severity.Warn) { synchronized(received) { received += it } }
            CheckResultUtils.logger.w("slow answer", IllegalStateException("timeout"))
            CheckResultUtils.logger.d("debug detail")
        } finally {
            writer.minLevel.set(saved.first)
            writer.loggers.set(saved.second)
        }
        // Only this test's two messages are kept, since the shared SDK may log other lines at the
        // same time.
        val ours = synchronized(received) { received.filter { "slow answer" in it || "debug detail" in it } }
        assertEquals(1, ours.size)
        // The delivered line is the message, a newline, then the throwable's class and message.
        assertTrue(ours[0].startsWith("slow answer\njava.lang.IllegalStateException: timeout"))
    }

    @Test
    fun hostOfKey() {
        assertEquals(server.baseUrl, sdk.host(KEY))
        // An unknown key has no config: the hidden-string fallback
        assertEquals(StringDecoder.decode(-11243347142268L, StringTable.strings), sdk.host("no-such-key"))
    }

    @Test
    fun clientKeyValidity() {
        assertTrue(sdk.isClientKeyValid(KEY))
        assertFalse(sdk.isClientKeyValid("no-such-key"))
        assertTrue(sdk.isClientKeyValidUnsafe(KEY))
        assertFalse(sdk.isClientKeyValidUnsafe("staging_wrong-key"))
    }

    @Test
    fun userAgentReachesServer() {
        sdk.updateUserAgent("test-browser/1.0")
        sdk.isClientKeyValid(KEY)
        val agent = server.lastUserAgent!!
        // The agent sent with the next request starts with the SDK's name and version and ends
        // with the text given to updateUserAgent.
        assertTrue(agent, agent.startsWith("xpoint-sdk-web/5.5.0 ") && agent.endsWith(" test-browser/1.0"))
    }

    @Test
    fun networkChangeReachesCallbackAndFlow() {
        val heard = ArrayBlockingQueue<Boolean>(4)
        sdk.connectionStatusCallback { heard.add(it) }
        sdk.enableConnectionStatusFlow()
        // The SDK's registered callback, as the system calls it
        val callback = sdk.privateServices.connectionState.networkCallback
        val network = sdk.services.context.getSystemService(ConnectivityManager::class.java)!!.activeNetwork!!
        // Losing the network reaches the status callback at once, as false.
        callback.onLost(network)
        assertEquals(false, heard.poll(1, TimeUnit.SECONDS))
        // The flow hears it once the change has settled for 3 s
        runBlocking { withTimeout(6000) { sdk.connectivityStatusFlow.first { !it } } }
        // Getting the network back reaches the callback as true.
        callback.onAvailable(network)
        assertEquals(true, heard.poll(1, TimeUnit.SECONDS))
    }

    @Test
    fun logSenderStartsOnce() {
        sdk.initializeLogSender()
        val job = sdk.privateServices.logSender.job.ref.get()
        // A second initialization keeps the running job rather than starting a new one.
        sdk.initializeLogSender()
        assertSame(job, sdk.privateServices.logSender.job.ref.get())
    }
}
