/*
 * Runs a monitoring session by queuing named, delayed actions on the session's stopwatch, and most
 * of these actions queue themselves again. wageringStart or wageringContinue fills the queue once
 * per session, guarded by the pristine flag. After that, collectInfo and sendMetrics repeat every
 * polling interval, sendInfo every minute, and appSend every 10 seconds while app time is left.
 * Pings and checks repeat only while the session's status allows it. handleCheckResult turns each
 * check's result into the next check, a timeout and optional sends. Because actions are keyed by
 * name, scheduling a name again moves its due time instead of adding a second entry.
 */
package app.sync

import util.SdkHelpers
import concurrent.AtomicValue
import devicedata.LogHolder
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.sdk.CheckResponseStatus
import tech.solnovia.sdk.CheckResult
import tech.solnovia.sdk.CheckSession
import kotlin.math.max
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.measureTimedValue

class SessionMonitor(
    private val environment: CheckConfig,
    private val sender: SyncManager,
    private val checker: Checker,
    private val pinger: ConnectionChecker,
    private val tracer: TraceRouteManager,
    private val sentMetricsTo: suspend (CheckSession) -> Unit,
) {

    /**
     * Refreshes coordinates without forcing them, then queues itself again one polling interval
     * later, so the loop runs until the entry is replaced or the queue stops.
     */
    private suspend fun collectInfo(session: CheckSession) {
        environment.updateCoordinates(
            force = false,
            pollingInterval = session.pollingInterval,
            throttleTime = session.throttle,
            options = SdkHelpers.collectorOptions(session.configuration()),
            collectionSettings = session.collectionSettings,
            coarse = false
        )

        this.schedule("collectInfo", session.pollingInterval, session, ::collectInfo)
    }

    /**
     * Wall-clock milliseconds of the most recent check attempt. It is written even when the check
     * returns no result, and it stays 0 until the first check.
     */
    private val lastCheckTime = AtomicValue(0L)

    private suspend fun handleCheckResult(session: CheckSession, requestType: CheckRequestType) {
        session.runBeforeCheck()
        val isFirstCheck = requestType.isFirstCheck

        // The integer argument is 1 only for sync-check sessions. updateAndSend is passed in as a
        // callback. The cast to a nullable CheckResult lets null through, but a non-null value of
        // another type would throw.
        val checkResult = CheckFunctionRef(checker, if (SdkHelpers.usesSyncCheck(session)) 1 else 0)
            .invoke(session, requestType, false, isFirstCheck, ::updateAndSend) as CheckResult?

        val now = System.currentTimeMillis()
        lastCheckTime.value = now

        if (checkResult != null) {
            if (checkResult.status.allowed)
            {
                // The deadline is the result's interval plus 61 seconds (30 gives 91 s). Each allowed check replaces the pending timeout under
                // the same name, so it fires only if checks stop arriving.
                schedule(
                    "checkResultTimeout",
                    (checkResult.nextCheckInterval.seconds + 60.seconds + 1.seconds),
                    session,
                    CheckSession::onCheckResultTimeout
                )
                // Only INTERVAL checks are pulled 2 seconds earlier, with a floor of 2 seconds.
                // For example, 30 becomes 28, while 1 gives max(2, -1) = 2. Other check types keep
                // the server's interval.
                val targetCheckInterval = if (checkResult.nextCheckType == CheckRequestType.INTERVAL) {
                    val minSeconds = minInterval.toLong(DurationUnit.SECONDS).toInt()
                    val pulledInterval = checkResult.nextCheckInterval - minSeconds
                    max(minSeconds, pulledInterval)
                } else checkResult.nextCheckInterval

                // Records the absolute due time of the next check, so an interval of 28 gives now
                // plus 28000 ms.
                session.setCurrentCheckInterval(now + targetCheckInterval.seconds.inWholeMilliseconds)
                scheduleCheck(session, checkResult.nextCheckType, targetCheckInterval)

                // A forced check also restarts the ping and collection loops one polling interval
                // from now, replacing any pending entries.
                if (requestType.isForceCheck) {
                    schedulePing(session, false)
                    schedule(
                        "collectInfo",
                        session.pollingInterval,
                        session,
                        ::collectInfo
                    )
                }

                // If the session configuration or the key is missing, the run branch below is used
                // instead.
                session.configuration()?.getInt("send-max-interval")?.also {
                    val checkInterval = targetCheckInterval.seconds
                    val sendMaxInterval = it.seconds

                    // The delay is the larger of the check interval and send-max-interval, and it
                    // is never below one minute. For example, a check interval of 28 with a limit
                    // of 45 gives 45, which is raised to 60 seconds. A limit of 90 gives 90
                    // seconds.
                    val delay =
                        if (checkInterval.compareTo(sendMaxInterval) > 0) checkInterval else sendMaxInterval
                    schedule(
                        "sendInfo",
                        if (delay.compareTo(sendInfoInterval) > 0) delay else sendInfoInterval,
                        session,
                        ::sendInfo
                    )
                } ?: run {
                    // Without the setting, only forced checks reschedule sendInfo, to the default
                    // one minute.
                    if (requestType.isForceCheck) schedule(
                        "sendInfo",
                        sendInfoInterval,
                        session,
                        ::sendInfo
                    )
                }

            } else {
                // A refused check ends the session. No further check is queued, so the check loop
                // stops here.
                session.setCurrentCheckInterval(null)
                session.stop()
            }
        } else {
            // With no result, no next check is queued, so the check loop ends without stopping the
            // session.
            session.setCurrentCheckInterval(null)
        }
    }

    suspend fun sendSession(session: CheckSession) {
        environment.updateCoordinates(
            force = false,
            pollingInterval = session.pollingInterval,
            throttleTime = session.throttle,
            options = SdkHelpers.collectorOptions(session.configuration()),
            collectionSettings = session.collectionSettings,
            coarse = false
        )

        // Kotlin's or on Booleans evaluates both sides. The send is forced when app time is left
        // or the session uses sync checks.
        val sendForced = session.isAppTimeLeft() or SdkHelpers.usesSyncCheck(session)
        environment.sendIfDue(session.pollingInterval, false, sendForced, session.throttle, session.collectionSettings)

        // Starts or moves the 10-second appSend loop, which continues in updateAndSend.
        if (session.isAppTimeLeft())
            schedule("appSend", 10.seconds, session) { updateAndSend(it, false) }

        sender.runSyncs(session, false)
    }

    /**
     * Invokes the injected callback and then repeats every polling interval.
     */
    private suspend fun sendMetrics(session: CheckSession) {
        sentMetricsTo(session)

        this.schedule("sendMetrics", session.pollingInterval, session, ::sendMetrics)
    }

    /**
     * A full send followed by rescheduling every minute. handleCheckResult may push this same
     * entry further out.
     */
    private suspend fun sendInfo(session: CheckSession) {
        sendSession(session)
        this.schedule("sendInfo", sendInfoInterval, session, ::sendInfo)
    }

    /**
     * Unlike sendSession, force is passed through to both coordinate collection and sending.
     */
    private suspend fun updateAndSend(session: CheckSession, force: Boolean) {
        val pollingInterval = session.pollingInterval
        environment.updateCoordinates(
            force = force,
            pollingInterval = pollingInterval,
            throttleTime = session.throttle,
            options = SdkHelpers.collectorOptions(session.configuration()),
            collectionSettings = session.collectionSettings,
            coarse = false
        )

        val sendForced = session.isAppTimeLeft() or SdkHelpers.usesSyncCheck(session)
        environment.sendIfDue(pollingInterval, force, sendForced, session.throttle, session.collectionSettings)

        val scheduleNextSend = session.isAppTimeLeft()
        // Trace route runs together with the syncs only on Android while app time is left.
        val traceRouteRun = environment.platform == "ANDROID" && scheduleNextSend
        sender.runSyncs(session, traceRouteRun)

        if (scheduleNextSend)
            schedule("appSend", 10.seconds, session) { updateAndSend(it, false) }
    }

    // Registers (or replaces) the named action on the session's stopwatch, due after the given delay.
    internal fun schedule(
        name: String,
        delay: Duration,
        session: CheckSession,
        function: suspend (CheckSession) -> Unit
    ) {
        // The due time is absolute wall-clock time, so a 10-second delay is stored as the current
        // millis plus 10000.
        val stopwatch = session.stopwatch
        val pendingCall = PendingCall(name, System.currentTimeMillis() + delay.inWholeMilliseconds) {
            function(session)
        }
        stopwatch.taskQueue.put(name, pendingCall)
        val calls = stopwatch.taskQueue.value
        // Logs every queued name after the insert, so the log shows the whole queue.
        val callsString = calls.values.joinToString { call -> call.name }
        TaskDispatcher.logger.d { "add action \"$name\", total ${calls.size} ($callsString)" }
    }


    /**
     * The check type is part of the name, so check(INTERVAL) and check(FORCE_CHANGE_IP) are
     * separate entries and do not replace each other.
     */
    private fun scheduleCheck(session: CheckSession, checkType: CheckRequestType, interval: Int) {
        schedule(
            "check($checkType)",
            interval.seconds,
            session
        ) { handleCheckResult(session, checkType) }
    }

    /** After a network change: ping at once and collect again. */
    fun refreshSession(session: CheckSession, now: Boolean) {
        // Because the names are reused, the pending ping and collection entries are replaced
        // rather than duplicated.
        schedulePing(session, now)
        schedule("collectInfo", 0.seconds, session, ::collectInfo)
    }

    fun schedulePing(session: CheckSession, now: Boolean) {
        // If now is true, the delay is zero; otherwise it is one polling interval.
        val delay = if (now) 0.seconds else session.pollingInterval
        schedule("sendPing", delay, session, ::sendPing)
    }

    private suspend fun sendPing(session: CheckSession) {
        val time = measureTimedValue {
            // forceCheck comes from checkConnection for sync-check sessions and from doPing
            // otherwise.
            val forceCheck = if (SdkHelpers.usesSyncCheck(session)) {
                pinger.checkConnection(session)
            } else pinger.doPing(session)
            val status = session.checkSession(true).status

            // The ping loop continues only while the status is WAITING or ALLOWED. A forced result
            // switches to an immediate FORCE_CHANGE_IP check instead of another ping. Any other
            // status ends the loop.
            if (status == CheckResponseStatus.WAITING || status == CheckResponseStatus.ALLOWED) {
                if (forceCheck)
                    scheduleCheck(session, CheckRequestType.FORCE_CHANGE_IP, 0)
                else
                    schedulePing(session, false)
            }
        }.duration

        // The duration is truncated to whole seconds, so 1.8 s is logged as 1.
        logHolder.logger.d { "Done send ping in ${time.toLong(DurationUnit.SECONDS)} seconds" }
    }

    fun wageringStart(session: CheckSession): Boolean {
        if (!session.isActive(true))
            logHolder.logger.e { "-->> wageringStart requested for inactive session" }

        // getAndSet returns the previous value. The first call sees false and goes on to schedule;
        // every later call sees true and returns false.
        return if (session.pristine.getAndSet(true))
            false.apply {
                logHolder.logger.e { "-->> wageringStart requested for already started session" }
            }
        else {
            // Starts the connection check, collection, sending, metrics and an immediate
            // WAGERING_START check together.
            this.schedule("checkConnection", 0.seconds, session, ActionDispatchRef(pinger, 0))
            this.schedule("collectInfo", session.pollingInterval, session) {
                collectInfo(it)
            }
            this.schedule("sendInfo", sendInfoInterval, session, ::sendInfo)
            this.schedule("sendMetrics", session.pollingInterval, session, ::sendMetrics)

            scheduleCheck(session, CheckRequestType.WAGERING_START, 0)

            // The trace route is queued at once only on desktop platforms.
            if (environment.isDesktopPlatform)
                this.schedule("sendTraceRoute", 0.minutes, session, ActionDispatchRef(environment.deviceDataCollector))

            true
        }
    }

    fun wageringContinue(session: CheckSession, intervalSeconds: Int): Boolean {
        if (!session.isActive(true))
            logHolder.logger.e { "-->> wageringStart requested for inactive session for continuation" }

        return if (session.pristine.getAndSet(true))
            false.apply {
                logHolder.logger.e { "-->> wageringStart requested for already started session" }
            }
        else {
            // Resumes with an immediate ping and send, then an INTERVAL check after
            // intervalSeconds. Metrics follow one second later, so an interval of 30 gives the
            // check at 30 s and metrics at 31 s.
            schedulePing(session, true)
            this.schedule("collectInfo", session.pollingInterval, session) {
                collectInfo(it)
            }
            this.schedule("sendInfo", 0.minutes, session, ::sendInfo)
            scheduleCheck(session, CheckRequestType.INTERVAL, intervalSeconds)
            this.schedule("sendMetrics", (intervalSeconds + 1).seconds, session, ::sendMetrics)
            true
        }
    }

    companion object {

        private val logHolder = LogHolder()

        /**
         * Subtracted from INTERVAL check delays and also used as their floor.
         */
        private val minInterval = 2.seconds
        /**
         * Serves as both the recurring sendInfo period and the lower bound on the delay computed
         * in handleCheckResult.
         */
        private val sendInfoInterval = 1.minutes
    }

}
