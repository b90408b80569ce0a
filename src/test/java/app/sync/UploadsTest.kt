package app.sync

import app.logging.CompositeLoggers
import dto.ClientInfo
import dto.DeviceInfo
import dto.MissingRequest
import dto.SystemInfo
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.solnovia.sdk.AbstractSdkSession
import tech.solnovia.sdk.CheckResponseStatus
import tech.solnovia.sdk.CheckResult
import tech.solnovia.sdk.SdkUnderTest.BRAND
import tech.solnovia.sdk.SdkUnderTest.KEY
import tech.solnovia.sdk.SdkUnderTest.feedFix
import tech.solnovia.sdk.SdkUnderTest.sdk
import tech.solnovia.sdk.SdkUnderTest.server
import tech.solnovia.sdk.XpointSdkApi

@RunWith(RobolectricTestRunner::class)
class UploadsTest {

    private fun session(user: String) = sdk.session(KEY, user, BRAND).also {
        it.jurisdictionArea(XpointSdkApi.JurisdictionArea("NJ", "New Jersey"))
    }

    /**
     * Polls every 50 ms for up to 10 s and returns the first received body of the kind that
     * matches, or null; callers use !! so a miss fails the test.
     */
    private fun waitFor(kind: String, match: (JsonElement) -> Boolean): JsonElement? {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            server.received(kind).firstOrNull(match)?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun periodicCheckSendsLegacyAndAuxMetrics() {
        feedFix(40.2, -74.5)
        val handle = session("metrics")
        val started = System.currentTimeMillis()
        // Results arrive on another thread through the callback; the queue hands the first one to
        // the test, and poll gives null after 10 s.
        val results = ArrayBlockingQueue<CheckResult>(8)
        handle.periodicChecker().start { results.add(it) }
        val result = results.poll(10, TimeUnit.SECONDS)!!
        handle.periodicChecker().stop()
        assertEquals(CheckResponseStatus.ALLOWED, result.status)
        // The legacy upload names its check by checkRequestId, the auxiliary one by
        // clientInfo.requestId.
        val legacy = waitFor("metrics") { it.jsonObject["checkRequestId"]?.jsonPrimitive?.content == result.requestId }
        val types = legacy!!.jsonObject["metrics"]!!.jsonArray.map { it.jsonObject["metric"]!!.jsonPrimitive.content }
        assertTrue(types.toString(), "FULL_TIME" in types && "NUM_OF_ATTEMPTS" in types)
        val aux = waitFor("aux-metrics") { it.jsonObject["clientInfo"]!!.jsonObject["requestId"]?.jsonPrimitive?.content == result.requestId }
        val auxTypes = aux!!.jsonObject["types"]!!.jsonArray.map { it.jsonPrimitive.content }
        // values lists the readings in the same order as types, so each is found at its type's
        // index.
        assertTrue(auxTypes.containsAll(types))
        // The values are what was measured: one attempt
        assertEquals("1", aux.jsonObject["values"]!!.jsonArray[auxTypes.indexOf("NUM_OF_ATTEMPTS")].jsonPrimitive.content)
        // and the attempt's duration, not a clock time
        val average = aux.jsonObject["values"]!!.jsonArray[auxTypes.indexOf("AVERAGE_FORCE_RESULT_TIME")].jsonPrimitive.content.toLong()
        // The average must lie between 0 and the time since the test started; a clock time in
        // milliseconds would be far larger.
        assertTrue(average in 0..System.currentTimeMillis() - started)
    }

    @Test
    fun checkMetricsKeepPassedMetricsAndTimeTheFirstCheckFromTheirStart() {
        val passed = dto.MetricItem(dto.MetricType.GPS_SEND_TIME, 12, 1)
        val report = CheckMetrics().buildReport("r", clientInfo("r"), listOf(passed))
        assertEquals(listOf(passed), report.metrics)
        val timed = CheckMetrics()
        // Completion 1000 ms after startTime gives a TIME_TO_FIRST_CHECK of 1000; startTime is
        // nullable, hence !!.
        timed.recordCompletion(timed.startTime!! + 1000)
        assertEquals(1000L, timed.metricItems.single { it.metric == dto.MetricType.TIME_TO_FIRST_CHECK }.value)
    }

    @Test
    fun firstCheckMetricsGoOutWithPendingOnes() {
        feedFix(40.2, -74.5)
        val handle = session("first-metrics")
        val state = (handle as AbstractSdkSession).sessionState()
        // A metric recorded before the first check, left pending.
        state.metricsTracker.record(dto.MetricType.GPS_COLLECTION_TIME, 7)
        val result = handle.checker().check()
        val sent = waitFor("metrics") { it.jsonObject["checkRequestId"]?.jsonPrimitive?.content == result.requestId }!!
            .jsonObject["metrics"]!!.jsonArray.map { it.jsonObject["metric"]!!.jsonPrimitive.content }
        assertTrue(sent.toString(), sent.containsAll(listOf("FULL_TIME", "GPS_COLLECTION_TIME", "TIME_TO_FIRST_CHECK")))
        assertTrue(state.metricsTracker.metrics.state.get().isEmpty())
    }

    private fun clientInfo(requestId: String) =
        ClientInfo("s1", requestId, "u1", "d1", SystemInfo("android", "1.0"), DeviceInfo("acme", "x1", "14"), null, null)

    /**
     * sentAt becomes clientTimestamp, attemptTime the stored attempt time, and attempt starts at
     * 1.
     */
    private fun item(requestId: String, sentAt: Long, attemptTime: Long) =
        MissingRequestWithMetadata(KEY, MissingRequest(clientInfo = clientInfo(requestId), clientTimestamp = sentAt, errorCode = 3), attemptTime, 1)

    @Test
    fun resendQueueSendsStoredResultsOnceServerIsBack() {
        sdk
        // Deleted first so files from an earlier run are not counted.
        val dir = File(sdk.services.context.cacheDir, "resend-test").apply { deleteRecursively() }
        val components = SdkComponents(CoroutineScope(Dispatchers.IO), Mutex(), ResendStorage(dir), sdk.services.config, sdk.services.apiClient, MutableStateFlow(true))
        val queue = PendingResender(components)
        val now = System.currentTimeMillis()
        // due was last tried two hours ago, waiting just now, and expired was sent DURATION + 1 ms
        // before now.
        val due = item("resend-1", now, now - 2.hours.inWholeMilliseconds)
        val waiting = item("resend-wait", now, now)
        val expired = item("resend-old", now - SdkComponents.DURATION - 1, 0)
        fun held(id: String) = server.received("missing").count { it.jsonObject["clientInfo"]!!.jsonObject["requestId"]!!.jsonPrimitive.content == id }
        runBlocking {
            // The server is down: the result is kept as a file
            listOf(due, waiting, expired).forEach { components.doSend(it, "http://127.0.0.1:1") }
            assertEquals(3, dir.list()!!.count { it.endsWith(".mr") })
            queue.flush()
            // Sent and deleted; the one whose wait has not passed stays; the expired one is dropped unsent
            assertEquals(1, held("resend-1"))
            assertEquals(0, held("resend-old"))
            assertEquals(listOf(waiting), dir.listFiles()!!.map { MissingRequestWithMetadataSerializer.let { s -> kotlinx.serialization.json.Json.decodeFromString(s, it.readText()) } })
            dir.listFiles()!!.forEach { it.delete() }
            // A second copy: the server holds it already (409), so it is deleted
            components.doSend(due, "http://127.0.0.1:1")
            queue.flush()
            assertTrue(dir.list()!!.isEmpty())
            assertEquals(1, held("resend-1"))
        }
    }

    @Test
    fun resendQueueCountsFailedAttemptsAndDropsAfterFour() {
        sdk
        val dir = File(sdk.services.context.cacheDir, "resend-fail").apply { deleteRecursively() }
        // Every call fails with no answer from the server
        val failing = io.ktor.client.HttpClient(io.ktor.client.engine.okhttp.OkHttp) {
            // The interceptor throws before any request leaves, so every call ends in IOException.
            engine { addInterceptor { throw java.io.IOException("down") } }
        }
        val components = SdkComponents(CoroutineScope(Dispatchers.IO), Mutex(), ResendStorage(dir), sdk.services.config, ApiClient(failing, app.storage.ScanCache(null), server.baseUrl), MutableStateFlow(true))
        val now = System.currentTimeMillis()
        runBlocking {
            // Both attempt times are hours back, like due above; fail-4 is already on its fourth
            // attempt.
            components.doSend(item("fail-1", now, now - 2.hours.inWholeMilliseconds), "x")
            components.doSend(item("fail-4", now, now - 5.hours.inWholeMilliseconds).copy(attempt = 4), "x")
            PendingResender(components).flush()
        }
        val kept = dir.listFiles()!!.map { kotlinx.serialization.json.Json.decodeFromString(MissingRequestWithMetadataSerializer, it.readText()) }
        // fail-1 is kept with its attempt raised from 1 to 2; fail-4 is gone after its fourth
        // failure.
        assertEquals(listOf("fail-1" to 2), kept.map { it.request.clientInfo.requestId to it.attempt })
    }

    @Test
    fun traceRouteIsSentForSession() {
        feedFix(40.2, -74.5)
        val handle = session("tracer")
        handle.checker().check()
        val state = (handle as AbstractSdkSession).sessionState()
        // Runs the dispatched device-data action on the checked session, which sends the
        // trace-route upload.
        runBlocking { ActionDispatchRef(sdk.services.environment.deviceDataCollector)(state) }
        val trace = waitFor("trace-route") { it.jsonObject["checkRequestId"]?.jsonPrimitive?.content == state.checkRequestId() }
        // traces is a list of routes, each a list of hops; there is one route with one hop.
        val hop = trace!!.jsonObject["traces"]!!.jsonArray.single().jsonArray.single().jsonObject
        // One hop: the resolved server, timed by TCP connects
        assertEquals("127.0.0.1", hop["ipAddress"]!!.jsonPrimitive.content)
        assertNotNull(hop["rtt1"]!!.jsonPrimitive.content.toDoubleOrNull())
    }

    @Test
    fun logUploadCarriesLinesLoggedBefore() {
        val marker = "upload-marker-${System.nanoTime()}"
        sdk
        CompositeLoggers.logger.w(marker)
        val deadline = System.currentTimeMillis() + 5000
        val dir = LogFileManager.storage.directory.toFile()
        // Waits up to 5 s for the logger to write the marker into a file.
        while (dir.listFiles()?.any { marker in it.readText() } != true && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // The day passes (a zone whose date differs): the next line opens a new file, the marker's is finished
        val saved = LogFileManager.clock
        // UTC+14 and UTC-12 are 26 hours apart and so always on different dates; at least one
        // differs from the current file's date, and first picks it.
        LogFileManager.clock = listOf("UTC+14", "UTC-12").map { WallClock(TimeZone.of(it)) }
            .first { "${Clock.System.now().toLocalDateTime(it.zone as TimeZone).date}.log" != LogFileManager.currentFileName }
        try {
            CompositeLoggers.logger.w("next day")
            // Launched in the sender's own scope and cancelled below once the upload is checked.
            val run = sdk.privateServices.logSender.scope.launch { sdk.privateServices.logSender.sendPeriodically(1.hours) }
            val upload = waitFor("logs") { it.jsonObject["lines"]!!.jsonArray.any { l -> marker in l.jsonPrimitive.content } }
            // The upload carries the SDK's device id; the deletion below is polled 100 times at 50
            // ms, up to 5 s.
            assertEquals(sdk.deviceId(), upload!!.jsonObject["deviceId"]!!.jsonPrimitive.content)
            // Deleted once the server has answered
            assertTrue((1..100).any { Thread.sleep(50); dir.listFiles()!!.none { marker in it.readText() } })
            run.cancel()
        } finally {
            // Restored in finally so a failure here cannot leave later tests writing by the
            // shifted date.
            LogFileManager.clock = saved
        }
    }
}
