/*
 * Runs one of many unrelated deferred actions as a Runnable, chosen by an integer kind, with two
 * untyped slots that each branch casts to the types it needs. Every branch in run() returns or
 * throws after its work, so the statements after the when serve only kinds outside 0 to 28. The
 * branches cover executor and WorkManager helpers, media source and player state updates,
 * analytics event queueing and persistence, view indexing timers and Firebase plugin callbacks.
 * Several branches share a guard: they skip their work when CrashGuard reports the owning class as
 * crashing, and hand any throwable to CrashGuard. No state is held besides the three constructor
 * values.
 */
package tasks

import analytics.EventLogger
import analytics.EventLoggerCore
import analytics.EventQueue
import analytics.EventStore
import analytics.FlushReason
import analytics.LoggedEvent
import analytics.SessionEvents
import analytics.TokenAppIdPair
import android.app.job.JobParameters
import android.graphics.Typeface
import android.os.Bundle
import util.SdkHelpers
import android.util.Pair
import androidx.room.SerialExecutor
import androidx.work.impl.background.greedy.TimeLimiter
import auth.AccessTokenProvider
import bandwidth.NetworkTypeListener
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.cache.RemovalListener
import com.google.common.cache.RemovalNotification
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import eventfilter.ProcessedEventTracker
import extractor.SeekIndex
import extractor.UnseekableIndex
import fonts.TypefaceCallback
import hashing.HashUtils
import indexing.EventForwarder
import indexing.IndexingTask
import indexing.ViewIndexScheduler
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import java.util.Arrays
import java.util.Timer
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import mediacommon.VideoSize
import mediasource.ProgressiveSourcePeriod
import playback.PlaybackException
import player.DecoderStats
import player.DecoderStatsEvent
import player.PlaybackState
import player.PlaybackUpdate
import player.PlayerCore
import player.PlayerMessage
import player.PlaylistTimeline
import player.SourceSnapshot
import player.VideoSizeEvent
import safety.CrashGuard
import sdk.BatchCallback
import sdk.RequestBatch
import sdk.RequestCallback
import sdk.RequestResponse
import sdk.SdkSettings
import sessiontrack.RendererEventDispatcher
import subtitle.ParseOptions
import suggested.InputViewTracker
import util.Checks
import util.NetworkTypeMonitor

/**
 * kind picks the branch in run(); target and payload must hold the types that branch casts to, or
 * run() throws ClassCastException. The same pair can play different roles: kinds 1 and 18 do the
 * same work with the runnable and the executor swapped between target and payload.
 */
class TaskDispatcher(val kind: Int, val target: Any?, val payload: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                (target as TypefaceCallback).onTypeface(payload as Typeface)
                return
            }
            1 -> {
                val runnable = target as java.lang.Runnable
                val exec = payload as SerialExecutor
                // The finally makes exec.scheduleNext() run even when runnable throws, and the
                // exception still propagates.
                try {
                    runnable.run()
                } finally {
                    exec.scheduleNext()
                }
                return
            }
            2 -> {
                TimeLimiter.stopForTimeout(target as TimeLimiter, payload as androidx.work.impl.StartStopToken)
                return
            }
            3 -> {
                val tracker = payload as androidx.work.impl.constraints.trackers.ConstraintTracker<*>
                androidx.work.impl.constraints.trackers.ConstraintTracker.notifyListeners(target as List<Nothing>, tracker)
                return
            }
            4 -> {
                // Kind 4 cancels work by a single id taken from payload; kind 5 below uses forAll,
                // with the database in target and the manager in payload.
                androidx.work.impl.utils.CancelWorkRunnable.forId(
                    target as androidx.work.impl.WorkManagerImpl,
                    payload as java.util.UUID
                )
                return
            }
            5 -> {
                val wm = payload as androidx.work.impl.WorkManagerImpl
                androidx.work.impl.utils.CancelWorkRunnable.forAll(target as androidx.work.impl.WorkDatabase, wm)
                return
            }
            6 -> {
                val period = target as ProgressiveSourcePeriod
                // icyHeaders is read before seekMap is replaced. When headers are present the
                // period gets an unseekable map, yet durationUs below still comes from the new
                // map.
                val icyHeaders = period.icyHeaders
                val newSeekMap = payload as SeekIndex
                period.seekMap = if (icyHeaders == null) { newSeekMap } else { UnseekableIndex(ParseOptions.TIME_UNSET) }
                period.durationUs = newSeekMap.durationUs()
                // Live only when the stream length is unknown and the seek map duration is
                // TIME_UNSET.
                period.isLive = !period.isLengthKnown && newSeekMap.durationUs() == ParseOptions.TIME_UNSET
                // Example: an unknown length and a TIME_UNSET duration give isLive true and
                // dataType 7; any known duration gives 1.
                period.dataType = if (period.isLive) 7 else 1
                // A prepared period reports the refreshed duration, seekability and liveness to
                // its listener, and an unprepared one tries to finish preparing instead. seekable
                // is taken from newSeekMap even when seekMap was set to the unseekable index.
                if (period.prepared) {
                    val durationUs = period.durationUs
                    val seekable = newSeekMap.isSeekable()
                    val live = period.isLive
                    period.listener.onSourceInfoRefreshed(durationUs, seekable, live)
                } else {
                    period.maybeFinishPrepare()
                }
                return
            }
            7 -> {
                JobInfoSchedulerService.a(target as JobInfoSchedulerService, payload as JobParameters)
                return
            }
            8 -> {
                (target as RemovalListener<Any?,Any?>).onRemoval(payload as RemovalNotification<Any?,Any?>)
                return
            }
            9 -> {
                val list = payload as List<Nothing>
                UserMetadata.b(target as UserMetadata, list)
                return
            }
            10 -> {
                val callbacks = target as ArrayList<Pair<*, *>>
                val req = payload as RequestBatch
                // The first element of each pair is the per-request callback and the second is its
                // response. All of these run before any batch-wide onAllCompleted in the second
                // loop.
                for (pair in callbacks) {
                    val callback = pair.first
                    val response = pair.second
                    (callback as RequestCallback).onCompleted(response as RequestResponse)
                }
                // Batch-level callbacks run once each, after every per-request callback, on the
                // thread running this task.
                for (entry in req.callbacks) {
                    (entry as BatchCallback).onAllCompleted.run()
                }
                return
            }
            11 -> {
                val token = target as TokenAppIdPair
                val appEvent = payload as LoggedEvent
                // When EventQueue is flagged as crashing the event is dropped, and any throwable
                // is handed to CrashGuard instead of escaping run().
                if (!CrashGuard.isObjectCrashing(EventQueue::class.java)) {
                    try {
                        val cache = EventQueue.eventCollection
                        // The collection is locked for both the lookup and the append. If no
                        // events container exists for token, the event is discarded.
                        synchronized(cache) {
                            val appEvents = cache.get(token)
                            if (appEvents != null) {
                                appEvents.addEvent(appEvent)
                            }
                        }
                        // Flush at once past 100 pending events, else schedule a flush in 15 seconds
                        if (EventLoggerCore.flushBehavior() != 2 && EventQueue.eventCollection.eventCount() > 100) {
                            EventQueue.flush(FlushReason.EVENT_THRESHOLD)
                        } else if (EventQueue.scheduledFlush == null) {
                            EventQueue.scheduledFlush = EventQueue.executor.schedule(EventQueue.flushRunnable, 15L, java.util.concurrent.TimeUnit.SECONDS)
                        }
                    } catch (th: Throwable) {
                        CrashGuard.handleThrowable(EventQueue::class.java, th)
                    }
                }
                return
            }
            12 -> {
                val token = target as TokenAppIdPair
                val appEvents = payload as SessionEvents
                if (!CrashGuard.isObjectCrashing(EventQueue::class.java)) {
                    try {
                        // Kind 12 persists a whole SessionEvents batch for the token instead of
                        // queueing one event, under the same CrashGuard guard as kind 11.
                        EventStore.persistEvents(token, appEvents)
                    } catch (th: Throwable) {
                        CrashGuard.handleThrowable(EventQueue::class.java, th)
                    }
                }
                return
            }
            13 -> {
                val ctx = target as android.content.Context
                val appEventsLogger = payload as EventLogger
                val parameters = Bundle()
                // Indexes here line up with keys below: libraryNames[i] is probed and keys[i]
                // records the result.
                val libraryNames = arrayOf(
                    "com.facebook.core.Core",
                    "com.facebook.login.Login",
                    "com.facebook.share.Share",
                    "com.facebook.places.Places",
                    "com.facebook.messenger.Messenger",
                    "com.facebook.applinks.AppLinks",
                    "com.facebook.marketing.Marketing",
                    "com.facebook.gamingservices.GamingServices",
                    "com.facebook.all.All",
                    "com.android.billingclient.api.BillingClient",
                    "com.android.vending.billing.IInAppBillingService"
                )
                val keys = arrayOf(
                    "core_lib_included",
                    "login_lib_included",
                    "share_lib_included",
                    "places_lib_included",
                    "messenger_lib_included",
                    "applinks_lib_included",
                    "marketing_lib_included",
                    "gamingservices_lib_included",
                    "all_lib_included",
                    "billing_client_lib_included",
                    "billing_service_lib_included"
                )
                var mask = 0
                // Bit i of mask is set when class i loads. Example: finding only entries 0 and 9
                // gives 1 + 512 = 513. A missing class leaves both its bit and its Bundle key
                // unset.
                for (i in 0 until 11) {
                    val className = libraryNames[i]
                    val key = keys[i]
                    try {
                        Class.forName(className)
                        parameters.putInt(key, 1)
                        mask = mask or (1 shl i)
                    } catch (e: java.lang.ClassNotFoundException) { }
                }
                val prefs = ctx.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                // The SDK event is logged only when the mask differs from the stored one, with 0
                // as the default, so a run that finds no class and has nothing stored logs
                // nothing. apply() writes asynchronously before the event is logged.
                if (prefs.getInt("kitsBitmask", 0) != mask) {
                    prefs.edit().putInt("kitsBitmask", mask).apply()
                    appEventsLogger.logSdkEvent(parameters, "fb_sdk_initialize")
                }
                return
            }
            14 -> {
                val view = target as android.view.View
                val tracker = payload as InputViewTracker
                if (!CrashGuard.isObjectCrashing(InputViewTracker::class.java)) {
                    try {
                        // Views that are not EditText are ignored without error.
                        if (view is android.widget.EditText) {
                            tracker.trackView(view)
                        }
                    } catch (th: Throwable) {
                        CrashGuard.handleThrowable(InputViewTracker::class.java, th)
                    }
                }
                return
            }
            15 -> {
                val dispatcher = target as RendererEventDispatcher
                val desc = payload as VideoSize
                // The video size is wrapped in a VideoSizeEvent and sent with event id 25 through
                // the player's listener set.
                dispatcher.listener.player.listeners.sendEvent(25, VideoSizeEvent(desc))
                return
            }
            16 -> {
                val dispatcher = target as RendererEventDispatcher
                val reader = payload as DecoderStats
                // Kind 16 does the same empty monitor handshake on the stats object as the code
                // after the when. It then dispatches event id 1020 with a DecoderStatsEvent
                // instead of 1013.
                synchronized(reader) { }
                val listener = dispatcher.listener
                val collector = listener.player.analyticsCollector
                // The event time is built for the period currently being read.
                val eventTime = collector.generateEventTime(collector.periodQueueTracker.readingPeriod)
                collector.dispatchEvent(eventTime, 1020, DecoderStatsEvent(eventTime, reader, 2))
                return
            }
            17 -> {
                val processedEvents = payload as List<Nothing>
                val excluded = ProcessedEventTracker.excludedCodes
                val code = target as Int
                // Excluded codes are ignored even when they are also tracked, and codes in neither
                // set do nothing.
                if (!excluded.contains(code)) {
                    if (ProcessedEventTracker.trackedCodes.contains(code)) {
                        // After five retries the pending list is cleared and the counter reset
                        // instead of adding more. Example: with retryCount 4 the events are
                        // prepended and the count becomes 5, and the next tracked call clears the
                        // list and sets 0.
                        if (ProcessedEventTracker.retryCount >= 5) {
                            ProcessedEventTracker.pendingEvents().clear()
                            ProcessedEventTracker.retryCount = 0
                        } else {
                            // addAll at index 0 puts the retried events ahead of anything already
                            // pending and keeps their order.
                            ProcessedEventTracker.pendingEvents().addAll(0, processedEvents)
                            ProcessedEventTracker.retryCount++
                        }
                    }
                }
                return
            }
            18 -> {
                // Same as kind 1, but with the executor in target and the runnable in payload;
                // scheduleNext() runs in finally for the same reason.
                val runnable = payload as Runnable
                val exec = target as SerialExecutor
                try {
                    runnable.run()
                } finally {
                    exec.scheduleNext()
                }
                return
            }
            19 -> {
                val eventName = target as String
                val params = payload as Bundle
                if (!CrashGuard.isObjectCrashing(EventForwarder::class.java)) {
                    try {
                        val ctx = SdkSettings.applicationContext()
                        // A new EventLogger is created on each run, with null as its second
                        // argument.
                        EventLogger(ctx, null).logEvent(eventName, params)
                    } catch (th: Throwable) {
                        CrashGuard.handleThrowable(EventForwarder::class.java, th)
                    }
                }
                return
            }
            20 -> {
                val scheduler = target as ViewIndexScheduler
                val task = payload as IndexingTask
                if (!CrashGuard.isObjectCrashing(ViewIndexScheduler::class.java)) {
                    try {
                        try {
                            // Cancelling the old timer first keeps one indexing timer per
                            // scheduler; a previous timer left running would repeat its task
                            // alongside the new one.
                            val timer = scheduler.indexingTimer
                            if (timer != null) {
                                timer.cancel()
                            }
                            // Clearing previousDigest makes the next tree hashed by kind 21 differ
                            // from it, so that tree is sent.
                            scheduler.previousDigest = null
                            val newTimer = Timer()
                            // Starts at once and repeats every 1000 ms. Exceptions are swallowed
                            // by the inner catch; only other throwables reach CrashGuard.
                            newTimer.scheduleAtFixedRate(task, 0L, 1000L)
                            scheduler.indexingTimer = newTimer
                        } catch (e: Exception) { }
                    } catch (th: Throwable) {
                        CrashGuard.handleThrowable(ViewIndexScheduler::class.java, th)
                    }
                }
                return
            }
            21 -> {
                val tree = target as String
                val mgr = payload as ViewIndexScheduler
                if (!CrashGuard.isObjectCrashing(ViewIndexScheduler::class.java)) {
                    try {
                        // The tree text is hashed as UTF-8 bytes with MD5, so equal trees give
                        // equal digests, which is what the check below compares.
                        val bytes = tree.toByteArray(Charsets.UTF_8)
                        val digest = HashUtils.hash("MD5", bytes)
                        val accessToken = AccessTokenProvider.currentAccessToken()
                        // Send the tree only when its digest differs from the last one sent
                        if (digest == null || digest != mgr.previousDigest) {
                            mgr.sendIndexingRequest(SdkHelpers.newIndexingRequest(tree, accessToken, SdkSettings.applicationId()), digest)
                        }
                    } catch (th: Throwable) {
                        CrashGuard.handleThrowable(ViewIndexScheduler::class.java, th)
                    }
                }
                return
            }
            22 -> {
                val fut = payload as TaskCompletionSource<Any>
                FlutterFirebaseCorePlugin.m(fut, target as String)
                return
            }
            23 -> {
                val taskS = payload as TaskCompletionSource<Any>
                FlutterFirebasePluginRegistry.b(target as FirebaseApp, taskS)
                return
            }
            24 -> {
                FlutterFirebaseCrashlyticsPlugin.n(target as FlutterFirebaseCrashlyticsPlugin, payload as String)
                return
            }
            25 -> {
                // resumeUndispatched is the kotlinx extension on CancellableContinuation that
                // takes the dispatcher as its receiver. with(target) supplies the continuation,
                // and Unit is the value it resumes with.
                with(target as CancellableContinuation<Unit>) { (payload as CoroutineDispatcher).resumeUndispatched(Unit) }
                return
            }
            26 -> {
                val monitor = target as NetworkTypeMonitor
                // The type is read from the monitor when this task runs, so the listener gets the
                // value current at run time, not at posting time.
                val networkType = monitor.currentNetworkType()
                (payload as NetworkTypeListener).onNetworkTypeChanged(networkType)
                return
            }
            27 -> {
                val player = target as PlayerCore
                val update = payload as PlaybackUpdate
                var seek = ParseOptions.TIME_UNSET
                var pos = true
                // Acks carried by the update are subtracted first, and state is applied only once
                // the pending count reaches 0. Example: 3 pending with an update carrying 2 acks
                // leaves 1, so only the discontinuity flag below may change.
                player.pendingOperationAcks -= update.operationAcks
                val discCount = player.pendingOperationAcks
                // The discontinuity flag and reason are recorded even while acks are still
                // pending, so a later update that brings the count to 0 still reports it.
                if (update.hasDiscontinuity) {
                    player.pendingDiscontinuityReason = update.discontinuityReason
                    player.pendingDiscontinuity = true
                }
                if (discCount == 0) {
                    val newInfo = update.playbackInfo as PlaybackState
                    val timeline = newInfo.timeline
                    // Going from a non-empty to an empty timeline resets the masking window index
                    // to -1 and its position to 0.
                    if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        player.maskingWindowIndex = -1
                        player.maskingWindowPositionMs = 0L
                    }
                    if (!timeline.isEmpty()) {
                        val list = Arrays.asList(*(timeline as PlaylistTimeline).timelines)
                        // The playlist's child timelines must match sourceSnapshots one to one,
                        // and each snapshot then receives the timeline at its own index.
                        Checks.checkState(list.size == player.sourceSnapshots.size)
                        for (ix in 0 until list.size) {
                            (player.sourceSnapshots[ix] as SourceSnapshot).timeline = list[ix]
                        }
                    }
                    if (player.pendingDiscontinuity) {
                        // A discontinuity that starts in the same period at exactly the current
                        // position is not reported as a position change.
                        if (newInfo.periodId.equals(player.playbackInfo.periodId) && newInfo.discontinuityStartPositionUs == player.playbackInfo.positionUs) {
                            pos = false
                        }
                        if (pos) {
                            // For content periods the start is shifted from period time to window
                            // time. Example: a start of 2,000,000 us with positionInWindowUs
                            // 500,000 gives seek 2,500,000. Ads or an empty timeline use the start
                            // unchanged.
                            if (!timeline.isEmpty() && !newInfo.periodId.isAd()) {
                                val periodId = newInfo.periodId
                                val startUs = newInfo.discontinuityStartPositionUs
                                val uid = periodId.periodUid
                                val period = player.period
                                timeline.getPeriodByUid(uid, period)
                                seek = startUs + period.positionInWindowUs
                            } else {
                                seek = newInfo.discontinuityStartPositionUs
                            }
                        }
                    } else {
                        // Without a pending discontinuity, neither a seek position nor a position
                        // discontinuity is reported.
                        seek = ParseOptions.TIME_UNSET
                        pos = false
                    }
                    // The flag is cleared before updatePlaybackInfo so later updates start fresh.
                    // pendingDiscontinuityReason is kept and passed unchanged.
                    player.pendingDiscontinuity = false
                    player.updatePlaybackInfo(newInfo, 1, pos, player.pendingDiscontinuityReason, seek, -1, false)
                }
                return
            }
            28 -> {
                val message = payload as PlayerMessage
                try {
                    // The empty synchronized block waits for any thread holding the message's
                    // monitor before the message is handled.
                    synchronized(message) { }
                    try {
                        message.target.handleMessage(message.messageType, message.payload)
                    } finally {
                        message.markAsProcessed(true)
                    }
                    return
                } catch (err: PlaybackException) {
                    Checks.logError("Unexpected error delivering message on external thread.", err)
                    throw RuntimeException(err)
                }
            }
        }
        // Reached only for kinds outside 0 to 28, since every branch above returns or throws.
        val dispatcher = target as RendererEventDispatcher
        val stats = payload as DecoderStats
        // Entering and leaving the stats' monitor waits out any thread holding it and makes its
        // writes visible here before they are read.
        synchronized(stats) { }
        val listener = dispatcher.listener
        val collector = listener.player.analyticsCollector
        // Dispatches event id 1013 for the reading period, with analytics.TaskDispatcher(11) as
        // the event object.
        collector.dispatchEvent(collector.generateEventTime(collector.periodQueueTracker.readingPeriod), 1013, analytics.TaskDispatcher(11))
    }
}
