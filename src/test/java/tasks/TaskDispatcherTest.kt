/*
 * Runs TaskDispatcher synchronously through run(): its first constructor argument picks a kind of
 * work, and the other two are that kind's inputs. Each test checks the effect a kind has on the
 * objects passed in or on shared statics. Many kinds write to static state such as EventQueue,
 * ProcessedEventTracker, GraphRequest.sent or EventLogger.all, so the tests clear or set that
 * state before use, and some reset it at the end. The first test instead checks how SerialExecutor
 * hands queued commands to the executor beneath it.
 */
package tasks

import analytics.EventLogger
import analytics.EventStore
import android.app.job.JobParameters
import android.graphics.Typeface
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.background.greedy.TimeLimiter
import androidx.work.impl.constraints.trackers.ConstraintTracker
import bandwidth.NetworkTypeListener
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.cache.RemovalCause
import com.google.common.cache.RemovalListener
import com.google.common.cache.RemovalNotification
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import fonts.TypefaceCallback
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import mediacommon.VideoSize
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import player.DecoderStatsEvent
import player.VideoSizeEvent
import player.DecoderStats
import sdk.SdkSettings
import sessiontrack.RendererEventDispatcher
import util.NetworkTypeMonitor
import analytics.EventQueue
import analytics.FlushReason
import analytics.LoggedEvent
import analytics.SessionEvents
import analytics.TokenAppIdPair
import android.os.Bundle
import android.util.Pair
import android.widget.EditText
import android.widget.TextView
import androidx.room.SerialExecutor
import eventfilter.ProcessedEventTracker
import executors.WorkExecutor
import extractor.SeekIndex
import extractor.UnseekableIndex
import hashing.HashUtils
import indexing.IndexingTask
import indexing.ViewIndexScheduler
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlin.test.assertFailsWith
import mediasource.ProgressiveSourcePeriod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import player.SourceSnapshot
import player.PlaylistTimeline
import player.PeriodId
import player.PlayerMessage
import player.PlaybackState
import player.PlaybackUpdate
import player.PlayerCore
import player.Timeline
import sdk.BatchCallback
import sdk.GraphRequest
import sdk.RequestBatch
import sdk.RequestCallback
import sdk.RequestResponse
import suggested.InputViewTracker

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {
    @Test
    fun queuedTaskHandsOnTheNextEvenWhenItThrows() {
        // Commands handed to the underlying executor are only collected, not run, so the test
        // decides when each one runs.
        val collected = mutableListOf<Runnable>()
        val plain = SerialExecutor(Executor { collected.add(it) })
        val work = SerialExecutor(object : WorkExecutor {
            override fun execute(command: Runnable) {
                collected.add(command)
            }
        })
        // The same checks hold for a plain Executor backend and for a WorkExecutor backend.
        for (exec in listOf(plain, work)) {
            collected.clear()
            val ran = mutableListOf<String>()
            exec.execute { ran.add("A"); throw IllegalStateException("A") }
            exec.execute { ran.add("B") }
            // Only the first command is passed on; B waits in the queue while A is active.
            assertEquals(1, collected.size)
            // A's wrapper still hands B to the underlying executor before the exception leaves
            // run, so a throwing command does not stall the queue.
            assertFailsWith<IllegalStateException> { collected[0].run() }
            assertEquals(2, collected.size)
            collected[1].run()
            assertEquals(listOf("A", "B"), ran)
            // After the last command nothing is active, so the next execute goes straight through.
            assertNull(exec.active)
        }
    }

    private fun seekMap(durationUs: Long, seekable: Boolean) = object : SeekIndex {
        override fun durationUs() = durationUs
        override fun isSeekable() = seekable
    }

    @Test
    fun seekMapMarksLiveStreamsAndReportsOrFinishesPreparing() {
        val reported = mutableListOf<List<Any>>()
        val listener = object : ProgressiveSourcePeriod.Listener {
            override fun onSourceInfoRefreshed(durationUs: Long, isSeekable: Boolean, isLive: Boolean) {
                reported.add(listOf(durationUs, isSeekable, isLive))
            }
        }
        val live = ProgressiveSourcePeriod(listener).apply { prepared = true }
        // For an already prepared period, this duration together with an unseekable map counts as
        // live.
        val map = seekMap(-9223372036854775807L, false)
        TaskDispatcher(6, live, map).run()
        assertSame(map, live.seekMap)
        assertTrue(live.isLive)
        // The live stream gets data type 7 and is reported once, with the map's duration and
        // seekability and the live flag.
        assertEquals(7, live.dataType)
        assertEquals(listOf(listOf<Any>(-9223372036854775807L, false, true)), reported)

        // ICY headers store an unseekable map; the duration still comes from the new one.
        val icy = ProgressiveSourcePeriod(listener).apply { icyHeaders = "icy"; isLengthKnown = true }
        TaskDispatcher(6, icy, seekMap(5_000L, true)).run()
        assertTrue(icy.seekMap is UnseekableIndex)
        // The duration is still read from the new map, 5 000, even though an UnseekableIndex is
        // what gets stored.
        assertEquals(5_000L, icy.durationUs)
        assertFalse(icy.isLive)
        assertEquals(1, icy.dataType)
        // Being unprepared, it checks once whether preparation can finish instead of reporting, so
        // the listener still holds only the first report.
        assertEquals(1, icy.prepareChecks)
        assertEquals(1, reported.size)
    }

    @Test
    fun requestCallbacksRunBeforeBatchCallbacks() {
        val order = mutableListOf<String>()
        fun callback(name: String) = object : RequestCallback(0) {
            override fun onCompleted(response: RequestResponse) {
                order.add(name + response.body)
            }
        }
        // Each pair holds a callback and the response it receives.
        val pairs = arrayListOf(Pair<Any, Any>(callback("c1"), RequestResponse("r1")), Pair<Any, Any>(callback("c2"), RequestResponse("r2")))
        TaskDispatcher(10, pairs, RequestBatch(listOf(BatchCallback { order.add("b") }))).run()
        // Every request callback gets its response, in list order, before any batch callback runs.
        assertEquals(listOf("c1r1", "c2r2", "b"), order)
    }

    @Test
    fun queuedEventFlushesPastOneHundredElseSchedulesOneFlush() {
        val token = TokenAppIdPair("t", "app")
        val events = SessionEvents()
        EventQueue.eventCollection.states[token] = events
        // 100 events are already queued for the token, so the 101st crosses the threshold.
        repeat(100) { events.addEvent(LoggedEvent("e$it")) }
        TaskDispatcher(11, token, LoggedEvent("e100")).run()
        // Crossing the threshold flushes at once with EVENT_THRESHOLD, empties the token's events
        // and schedules no delayed flush.
        assertEquals(FlushReason.EVENT_THRESHOLD, EventQueue.flushes.last())
        assertEquals(0, events.events.size)
        assertNull(EventQueue.scheduledFlush)

        TaskDispatcher(11, token, LoggedEvent("one")).run()
        val scheduled = EventQueue.scheduledFlush!!
        // Below the threshold, an event schedules one delayed flush; the range 14..15 allows for
        // time passing between scheduling and getDelay.
        assertTrue(scheduled.getDelay(TimeUnit.SECONDS) in 14..15)
        TaskDispatcher(11, token, LoggedEvent("two")).run()
        // A later event reuses the pending flush rather than scheduling another.
        assertSame(scheduled, EventQueue.scheduledFlush)
        assertEquals(listOf("one", "two"), events.events.map { it.name })
        // A token with no entry drops its event.
        TaskDispatcher(11, TokenAppIdPair(null, "other"), LoggedEvent("x")).run()
        // Only the two events of the known token remain, so the event for the token without an
        // entry was dropped.
        assertEquals(2, EventQueue.eventCollection.eventCount())
        // The pending flush and the static states are cleared so that later tests start empty.
        scheduled.cancel(false)
        EventQueue.scheduledFlush = null
        EventQueue.eventCollection.states.clear()
    }

    @Test
    fun initializeEventIsLoggedOnlyWhenTheLibraryMaskChanges() {
        val ctx = RuntimeEnvironment.getApplication()
        val prefs = ctx.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
        // The stored mask starts at 5, which differs from the mask that kind 13 computes here.
        prefs.edit().putInt("kitsBitmask", 5).commit()
        val logger = EventLogger(ctx, null)
        TaskDispatcher(13, ctx, logger).run()
        // The computed mask, 0 in this environment, replaces the stored one, and one initialize
        // event is logged.
        assertEquals(0, prefs.getInt("kitsBitmask", -1))
        assertEquals(listOf("fb_sdk_initialize"), logger.logged.map { it.first })
        TaskDispatcher(13, ctx, logger).run()
        // A second run finds the stored mask unchanged and logs nothing more.
        assertEquals(1, logger.logged.size)
    }

    @Test
    fun onlyEditTextViewsAreTracked() {
        val ctx = RuntimeEnvironment.getApplication()
        val tracker = InputViewTracker()
        val edit = EditText(ctx)
        TaskDispatcher(14, edit, tracker).run()
        TaskDispatcher(14, TextView(ctx), tracker).run()
        // Only the EditText is tracked; the plain TextView is ignored.
        assertEquals(listOf(edit), tracker.tracked)
    }

    @Test
    fun uploadResponseRequeuesThenDropsAfterFiveRetries() {
        val pending = ProcessedEventTracker.pendingEvents()
        pending.clear()
        pending.add("x")
        ProcessedEventTracker.retryCount = 0
        // A 503 puts the failed batch back ahead of what is pending, giving a, b, x, and counts
        // one retry.
        TaskDispatcher(17, 503, listOf("a", "b")).run()
        assertEquals(listOf("a", "b", "x"), pending)
        assertEquals(1, ProcessedEventTracker.retryCount)
        // A 200 leaves both the pending list and the retry count as they were.
        TaskDispatcher(17, 200, listOf("c")).run()
        assertEquals(listOf("a", "b", "x"), pending)
        assertEquals(1, ProcessedEventTracker.retryCount)
        // With five retries already counted, the next failure (429) drops everything pending and
        // resets the count to 0.
        ProcessedEventTracker.retryCount = 5
        TaskDispatcher(17, 429, listOf("c")).run()
        assertEquals(emptyList<Any?>(), pending)
        assertEquals(0, ProcessedEventTracker.retryCount)
    }

    @Test
    fun indexingTimerRestartsAtOnceAndCancelsTheOldOne() {
        val scheduler = ViewIndexScheduler()
        val old = Timer(true)
        scheduler.indexingTimer = old
        scheduler.previousDigest = "d"
        val ticked = CountDownLatch(1)
        TaskDispatcher(20, scheduler, object : IndexingTask() {
            override fun run() = ticked.countDown()
        }).run()
        // The task runs on the new timer at once; the latch waits up to 500 ms for it.
        assertTrue(ticked.await(500, TimeUnit.MILLISECONDS))
        assertNull(scheduler.previousDigest)
        // java.util.Timer refuses new tasks once it is cancelled, so this exception shows that the
        // old timer was cancelled.
        assertFailsWith<IllegalStateException> {
            old.schedule(object : TimerTask() { override fun run() {} }, 10L)
        }
        // The new timer is cancelled so that its thread does not outlive the test.
        scheduler.indexingTimer!!.cancel()
    }

    @Test
    fun viewTreeIsSentOnlyWhenItsDigestChanged() {
        val scheduler = ViewIndexScheduler()
        // The stored digest is the MD5 of the tree text "t", so sending "t" again must be skipped.
        scheduler.previousDigest = HashUtils.hash("MD5", "t".toByteArray())
        GraphRequest.sent.clear()
        TaskDispatcher(21, "t", scheduler).run()
        assertTrue(GraphRequest.sent.isEmpty())
        TaskDispatcher(21, "t2", scheduler).run()
        // A different tree is sent as the "tree" parameter of one request, and its digest becomes
        // the stored one.
        assertEquals("t2", GraphRequest.sent.single().parameters!!.getString("tree"))
        assertEquals(HashUtils.hash("MD5", "t2".toByteArray()), scheduler.previousDigest)
    }

    @Test
    fun playbackUpdateAppliesOnceAcksReachZero() {
        val periodA = PeriodId("a")
        val timeline = PlaylistTimeline(arrayOf(Timeline(mapOf("a" to 0L)), Timeline(mapOf("b" to 500_000L))))
        val snapshots = listOf(SourceSnapshot(null), SourceSnapshot(null))
        val core = PlayerCore(PlaybackState(timeline, periodA, 0L, 0L), snapshots)
        // Two operations are pending, so a state is applied only once their acknowledgements reach
        // zero.
        core.pendingOperationAcks = 2
        val next = PlaybackState(timeline, PeriodId("b"), 2_000_000L, 2_000_000L)
        TaskDispatcher(27, core, PlaybackUpdate(1, true, 4, next)).run()
        // The first update acknowledges one of the two, which leaves one pending and nothing
        // applied.
        assertNull(core.lastUpdate)
        TaskDispatcher(27, core, PlaybackUpdate(1, false, 0, next)).run()
        // The second update brings the count to zero and applies the discontinuity flag true and
        // reason 4 of the first, although it carried false and 0; the position 2 500 000 is period
        // b's offset of 500 000 plus its position of 2 000 000.
        assertEquals(listOf<Any?>(next, 1, true, 4, 2_500_000L, -1, false), core.lastUpdate)
        // The child timeline at index 1 is copied into the matching snapshot.
        assertSame(timeline.timelines[1], snapshots[1].timeline)
        // Applying the update clears the pending discontinuity.
        assertFalse(core.pendingDiscontinuity)

        // Same period starting where it already is: no position discontinuity.
        TaskDispatcher(27, core, PlaybackUpdate(0, true, 2, PlaybackState(timeline, PeriodId("b"), 7L, 9L))).run()
        TaskDispatcher(27, core, PlaybackUpdate(0, true, 2, PlaybackState(timeline, PeriodId("b"), 9L, 9L))).run()
        assertEquals(false, core.lastUpdate!![2])
        // A timeline that became empty clears the masking position.
        core.maskingWindowIndex = 3
        // The applied position is the state's own 8, since the empty timeline adds no offset to
        // it.
        TaskDispatcher(27, core, PlaybackUpdate(0, true, 1, PlaybackState(Timeline(emptyMap()), PeriodId("c", 0), 8L, 0L))).run()
        assertEquals(-1, core.maskingWindowIndex)
        assertEquals(8L, core.lastUpdate!![4])
        // A child count that differs from the snapshots fails the state check.
        assertFailsWith<IllegalStateException> {
            // This playlist has one child while two snapshots exist.
            TaskDispatcher(27, core, PlaybackUpdate(0, false, 0, PlaybackState(PlaylistTimeline(arrayOf(timeline)), periodA, 0L, 0L))).run()
        }
    }

    @Test
    fun messageIsMarkedProcessedEvenWhenItsTargetThrows() {
        val message = PlayerMessage(object : PlayerMessage.Target {
            // The target throws with its type and payload in the message, so the message shows
            // what it received.
            override fun handleMessage(messageType: Int, payload: Any?) = throw IllegalArgumentException("t$messageType$payload")
        }, 3, "p")
        val error = assertFailsWith<IllegalArgumentException> { TaskDispatcher(28, null, message).run() }
        assertEquals("t3p", error.message)
        // processed is set even though handling threw, and the exception still reaches the caller.
        assertTrue(message.processed)
    }

    @Test
    fun forwardingKindsReachTheirStandIns() {
        val ctx = RuntimeEnvironment.getApplication()
        val fonts = mutableListOf<Typeface>()
        // Kind 0 passes the typeface to the callback's success method.
        TaskDispatcher(0, object : TypefaceCallback() {
            override fun onTypeface(typeface: Typeface) { fonts.add(typeface) }
            override fun onTypefaceFailed(reason: Int) {}
        }, Typeface.MONOSPACE).run()
        assertEquals(listOf(Typeface.MONOSPACE), fonts)

        val limiter = TimeLimiter()
        val token = StartStopToken("w")
        // Kind 2 stops the token's work through the limiter, which records it together with the
        // value 3.
        TaskDispatcher(2, limiter, token).run()
        assertEquals(listOf(token to 3), limiter.stopped)
        val states = mutableListOf<Any?>()
        val constraintListener = object : ConstraintTracker.Listener<Any?> {
            override fun onConstraintChanged(newValue: Any?) { states.add(newValue) }
        }
        // Kind 3 gives the tracker's current state to every listener in the list, so the listener
        // listed twice is called twice.
        TaskDispatcher(3, listOf(constraintListener, constraintListener), ConstraintTracker(true)).run()
        assertEquals(listOf<Any?>(true, true), states)
        val manager = WorkManagerImpl()
        val id = UUID.randomUUID()
        TaskDispatcher(4, manager, id).run()
        val database = WorkDatabase()
        // Kind 4 cancels one work id; kind 5 cancels all work and records the cancel-all time in
        // the database.
        TaskDispatcher(5, database, manager).run()
        assertEquals(listOf(id), manager.cancelledIds)
        assertEquals(1, manager.cancelledAll)
        assertTrue(database.lastCancelAllTimeMillis > 0)

        val service = Robolectric.setupService(JobInfoSchedulerService::class.java)
        // Kind 7 finishes the job and asks for no reschedule.
        TaskDispatcher(7, service, JobParameters::class.java.getDeclaredConstructor().newInstance()).run()
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
        val removed = mutableListOf<RemovalNotification<String, String>>()
        val notification = RemovalNotification.create<String, String>("k", "v", RemovalCause.EXPLICIT)
        // Kinds 8 and 9 forward the removal notification and the rollout list unchanged.
        TaskDispatcher(8, RemovalListener<String, String> { removed.add(it) }, notification).run()
        assertEquals(listOf(notification), removed)
        val metadata = UserMetadata()
        TaskDispatcher(9, metadata, listOf("m")).run()
        assertEquals(listOf("m"), metadata.rolloutsState)

        val key = TokenAppIdPair("t", "app")
        val session = SessionEvents().apply { addEvent(LoggedEvent("s")) }
        // Kind 12 persists the session's events under the token.
        TaskDispatcher(12, key, session).run()
        assertEquals(listOf(LoggedEvent("s")), EventStore.persisted[key])

        val core = PlayerCore(PlaybackState(Timeline(emptyMap()), PeriodId("a"), 0L, 0L), emptyList<Any>())
        val dispatcher = RendererEventDispatcher(core)
        val size = VideoSize(640, 480)
        // Kind 15 sends a VideoSizeEvent to the listeners under 25.
        TaskDispatcher(15, dispatcher, size).run()
        assertEquals(25, core.listeners.sent.single().first)
        assertEquals(size, (core.listeners.sent.single().second as VideoSizeEvent).videoSize)
        val stats = DecoderStats()
        TaskDispatcher(16, dispatcher, stats).run()
        // Kind 16 dispatches the decoder stats under 1020; for kind 99 the collector records 1013
        // with a nested TaskDispatcher of kind 11.
        TaskDispatcher(99, dispatcher, stats).run()
        val dispatched = core.analyticsCollector.dispatched
        assertEquals(listOf(1020, 1013), dispatched.map { it.second })
        assertSame(stats, (dispatched[0].third as DecoderStatsEvent).stats)
        assertEquals(11, (dispatched[1].third as analytics.TaskDispatcher).taskId)

        SdkSettings.setContext(ctx)
        val params = Bundle()
        // Kind 19 logs the named event with its parameters, after SdkSettings is given a context
        // just above.
        TaskDispatcher(19, "purchase", params).run()
        assertEquals("purchase" to params, EventLogger.all.last())

        val named = TaskCompletionSource<Any>()
        // Kinds 22 and 23 complete their tasks with the app name and with an empty map.
        TaskDispatcher(22, "app", named).run()
        assertEquals("app", named.task.result)
        val constants = TaskCompletionSource<Any>()
        TaskDispatcher(23, FirebaseApp("app"), constants).run()
        assertEquals(emptyMap<String, Any?>(), constants.task.result)
        val plugin = FlutterFirebaseCrashlyticsPlugin()
        // Kind 24 forwards the string to the plugin.
        TaskDispatcher(24, plugin, "s").run()
        assertEquals(listOf("s"), plugin.received)

        assertEquals(Unit, runBlocking {
            // Kind 25 resumes the continuation with Unit on the given dispatcher; with Unconfined
            // it resumes right there, and runBlocking returns.
            suspendCancellableCoroutine<Unit> { TaskDispatcher(25, it, Dispatchers.Unconfined).run() }
        })
        val types = mutableListOf<Int>()
        // Kind 26 reports the monitor's current network type, 2, to the listener.
        TaskDispatcher(26, NetworkTypeMonitor().apply { networkType = 2 }, object : NetworkTypeListener {
            override fun onNetworkTypeChanged(networkType: Int) { types.add(networkType) }
        }).run()
        assertEquals(listOf(2), types)
    }
}
