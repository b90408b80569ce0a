/*
 * Runs a wagering check for one session key. The session itself is kept in SessionManager and
 * looked up again on each access. start decides whether to keep or replace the stored session,
 * refuses sessions with an empty user ID, and calls the controller. It then launches a coroutine
 * on apiInteractionScope that resolves a FeatureConfig and hands off to runWagering. runWagering
 * ignores pristine sessions and otherwise picks, by the "use-modern-processor" flag, either the
 * legacy job launcher or a SessionCheckLoop. The SessionCheckLoop path starts network observation
 * and tracing as separate coroutines and cancels them in a finally block.
 */
package tech.solnovia.sdk

import app.sync.SessionJobLauncher
import app.sync.SessionMonitor
import app.sync.CheckEnvironment
import app.sync.Checker
import app.sync.ClientConfigService
import app.sync.SdkController
import app.sync.FeatureConfig
import app.logging.TaggedLogger
import app.sync.MetricsSender
import app.sync.Services
import app.sync.SessionListener
import app.sync.SessionCheckLoop
import app.sync.SessionStartTask
import app.sync.TraceRouteManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tech.solnovia.dto.CheckRequestType
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Holds no check state of its own; every state change goes through the CheckSession that
 * sessionManager returns for key.
 */
internal class WageringPeriodicChecker
    (
    private val key: SessionKey,
    internal val actionExecutor: SessionJobLauncher,
    internal val actionScheduler: SessionMonitor,
    private val apiInteractionScope: CoroutineScope,
    private val checker: Checker,
    private val clientConfigService: ClientConfigService,
    private val eventHandler: SdkController,
    private val lastNetworkState: StateFlow<Boolean>,
    private val listener: SessionListener,
    private val metricSender: MetricsSender,
    private val services: Services,
    internal val sessionManager: SessionManager,
    private val sharedNetworkState: SharedFlow<Boolean>,
    private val tracer: TraceRouteManager,
) : XpointSdkApi.PeriodicChecker {
    companion object {
        internal val loggerProvider = TaggedLogger()
    }

    // Nothing is cached here: each read calls sessionManager.getSession(key), which is why start
    // copies the session into a local before using it.
    val session: CheckSession
        get() = sessionManager.getSession(key)

    // Both casts run at construction, so a services object that is not a CheckEnvironment fails
    // with ClassCastException before any check starts.
    private val xpointApi = (services as CheckEnvironment).xpointApi

    private val config = (services as CheckEnvironment).environment

    // True only when the session is pristine and checkTimeouts(true) also holds; both calls read
    // the session fresh.
    override fun isActive(): Boolean =
        session.isPristine() && session.checkTimeouts(true)

    override fun lastResult(): CheckResult =
        session.checkResult(true, true)

    override fun resultCallback(callback: ResultCallback) {
        sessionManager.getSession(key)
            .setResultCallback(callback)
    }

    override fun start(onCheckScheduled: () -> Unit, onCheckCompleted: ResultCallback) {
        // The scheduling hook is stored before delegating, so it is in place before the check
        // coroutine is launched.
        session.beforeCheck.ref.set(onCheckScheduled)
        start(onCheckCompleted)
    }

    override fun stop() {
        session.stop()
    }

    // The timeout is written onto the session current at this call; returning this allows chained
    // configuration.
    override fun timeout(after: Long): XpointSdkApi.PeriodicChecker {
        this.session.webTimeout.ref.set(after)
        return this
    }

    override fun start(onCheckResult: ResultCallback) {
        var oldSession = sessionManager.getSession(key)
        // Uses the non-short-circuit or/and. reuseSession is false only for a pristine session
        // whose checkTimeouts(false) is false; for example, pristine with false gives !true or
        // (true and false), which is false.
        val reuseSession = !oldSession.isPristine() or
                (oldSession.isPristine() and oldSession.checkTimeouts(false))
        if (!reuseSession) {
            val replaceSession = sessionManager.getSession(key)
            sessionManager.storeSession(replaceSession)
            oldSession = sessionManager.getSession(key).restoreFrom(replaceSession)
        }
        val session = oldSession
        // The callback is set before initFailed so the failure can be reported to it; no coroutine
        // is launched on this path.
        if (session.config.userId.isEmpty()) {
            loggerProvider.logger.a("Denying session due to missing user ID")
            session.setResultCallback(onCheckResult)
            session.initFailed()
            return
        }
        try {
            // The controller call runs on the caller's thread before anything is launched; any
            // Throwable ends the session as a failure and start returns.
            eventHandler.onXPoint()
        } catch (e: Throwable) {
            loggerProvider.logger.e("Initialisation failure", e)
            session.stopWithReason(
                failure = true,
                errorMessage = "Initialisation failure"
            )
            return
        }
        apiInteractionScope.launch {
            // A configuration already held by the session wins; only when it is null is one
            // fetched, using the key's client key and environment config URL.
            val matchingConfig = session.configuration() ?: clientConfigService.fetchConfig(
                key.clientKey,
                key.environmentType.configUrl,
                key.environmentType,
                session.metrics
            )
            runWagering(session, matchingConfig, onCheckResult)
        }
    }

    suspend fun runWagering(
        session: CheckSession,
        matchingConfig: FeatureConfig,
        callback: ResultCallback
    ) {
        // Any pristine session leaves this method after only recording the new callback, whether
        // or not checkTimeouts(false) holds.
        if (session.isPristine() and session.checkTimeouts(false)) {
            loggerProvider.logger.a("Wagering ignored for active ${session.sessionLabel}")
            session.setResultCallback(callback)
        } else if (session.isPristine()) {
            loggerProvider.logger.a("Wagering ignored - racing ${session.sessionLabel}")
            session.setResultCallback(callback)
        } else if (matchingConfig.getBoolean("use-modern-processor") != true) {
            // As XpointSdkImpl.onNetworkChange reads the flag: only true picks the modern loop
            runLegacy(session, matchingConfig, callback)
        } else {
            // The loop receives a lambda so that it can trigger metric sending for this session
            // without holding the sender itself.
            val monitor = SessionCheckLoop(
                session,
                checker,
                xpointApi,
                config,
                lastNetworkState,
                clientConfigService,
                { metricSender.sendMetrics(session) }
            )

            // Network observation and tracing run alongside the check and are cancelled once
            // processing returns or fails.
            val job = apiInteractionScope.launch {
                // Both helpers are launched on apiInteractionScope rather than as children of this
                // coroutine, which is why the finally block must cancel them by hand.
                monitor.observeNetwork(sharedNetworkState)
            }

            val tracing = apiInteractionScope.launch {
                tracer.attach(session, monitor)
            }

            try {
                // Restart needs an allowed cached result and expiry plus session age over 30
                // seconds: 20s plus 15s gives 35s and restarts, while 10s plus 15s gives 25s and
                // starts fresh. Both operands are evaluated.
                if (session.cachedResult.ref.get().first.allowed and
                    (session.getResultExpiry() + session.getSessionAgeMillis() > 30.seconds)
                ) {
                    monitor.log("Restarting ${session.sessionLabel}")
                    if (!session.cachedResult.ref.get().first.allowed) {
                        throw IllegalStateException("Cannot restart IDLE session")
                    }
                    session.setFeatureConfig(matchingConfig)
                    // The counter for the environment's counter type is reset to zero, and
                    // restartedAt takes wall-clock time.
                    session.counters.record(config.counterType, 0L)
                    session.restartedAt.ref.set(System.currentTimeMillis())
                    session.setResultCallback(callback)
                    session.setProgressListener(listener)

                    // Marks processing as started; on contention keeps the value another caller set
                    var alreadyStarted = false
                    val startedRef = session.processingStarted.ref
                    // The compare-and-set expects false. If it succeeds, this caller owns
                    // processing; if another caller already set true, the value read differs,
                    // alreadyStarted becomes true and the loop exits. It only repeats if the swap
                    // fails while the value still equals the expected one.
                    while (!startedRef.compareAndSet(alreadyStarted, true)) {
                        if (startedRef.get() != alreadyStarted) {
                            alreadyStarted = session.processingStarted.ref.get()
                            break
                        }
                    }
                    // The new callback gets the cached result at once, once started and before processing.
                    session.notifyResult(session.cachedResult.ref.get().first)
                    if (alreadyStarted) {
                        monitor.log("Processing requested for already started session")
                    } else {
                        // A host is selected before process() runs, and only by the caller that
                        // won the flag.
                        monitor.selectHost()
                        monitor.process()
                    }
                } else {
                    monitor.log("Starting ${session.sessionLabel}")
                    session.setFeatureConfig(matchingConfig)
                    // A fresh start clears the result to the default and marks the request as
                    // WAGERING_START; startTime uses the loop's clock, not
                    // System.currentTimeMillis.
                    session.resetResult(SessionDefaults.defaultResult)
                    session.checkRequestType.ref.set(CheckRequestType.WAGERING_START)
                    session.startTime.ref.set(monitor.now().inWholeMilliseconds)
                    session.setResultCallback(callback)
                    session.setProgressListener(listener)
                    // Timings are reset before the started flag is claimed, so process() begins
                    // with cleared timings.
                    monitor.resetTimings()

                    // Marks processing as started; on contention keeps the value another caller set
                    var alreadyStarted = false
                    val startedRef = session.processingStarted.ref
                    while (!startedRef.compareAndSet(alreadyStarted, true)) {
                        if (startedRef.get() != alreadyStarted) {
                            alreadyStarted = session.processingStarted.ref.get()
                            break
                        }
                    }
                    if (alreadyStarted) {
                        monitor.log("Processing requested for already started session")
                    } else {
                        monitor.selectHost()
                        monitor.process()
                    }
                }
            } finally {
                // Both branches reach this cleanup, including when processing had already started
                // or failed.
                monitor.log("Removing network tracer")
                tracing.cancel()
                // Also removes any tracer job stored under this session's config and cancels it,
                // if one exists.
                tracer.jobs.remove(session.config)?.cancel()
                monitor.log("Removing network listener")
                job.cancel()
                monitor.log("Bye bye!")
            }
        }
    }

    // The legacy processor: named calls on the session's stopwatch, run by the job launcher.
    private suspend fun runLegacy(session: CheckSession, matchingConfig: FeatureConfig, callback: ResultCallback) {
        // The callback and listener are attached first, so the replay below or the start task can
        // reach them.
        session.setResultCallback(callback)
        session.setProgressListener(listener)
        val cached = session.cachedResult.ref.get().first
        val left = session.getResultExpiry()
        // Replay needs an allowed result, positive remaining expiry and a recorded host; 90.5
        // seconds left passes 90 to wageringContinue.
        if (cached.allowed && left > Duration.ZERO && session.host.ref.get() != null) {
            // A still valid result is replayed first; the check then waits out the rest of it
            session.setFeatureConfig(matchingConfig)
            // wageringContinue marks the session started, so the replay finds it active; no call runs before startJob
            val started = actionScheduler.wageringContinue(session, left.inWholeSeconds.toInt())
            session.notifyResult(cached)
            // The job is started only when wageringContinue reports true; the cached result is
            // delivered either way.
            if (started) {
                actionExecutor.startJob(session)
            }
        } else {
            session.resetResult(SessionDefaults.defaultResult)
            session.checkRequestType.ref.set(CheckRequestType.WAGERING_START)
            session.startTime.ref.set(System.currentTimeMillis())
            // Otherwise the session is reset as a new WAGERING_START and SessionStartTask runs
            // with this checker passed in.
            SessionStartTask(session, matchingConfig, this).invoke()
        }
    }
}
