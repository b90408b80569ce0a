/*
 * Runs one session's repeating check cycle. process loops while checkSession passes, and on each
 * pass it collects data, sends device info when due, runs the location check, pushes metrics and
 * checks the connection, then refreshes routing and pauses. The steps share state only through the
 * session's refs: check, push, connection and routing times, the next check type, the host prefix
 * and the host. A write in one step, such as a forced check type or zeroed timings, decides
 * whether later steps fire. Main-step failures rotate through host prefixes until the default
 * prefix, after which the loop reports and ends.
 */
package app.sync

import app.logging.TaggedLogger
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import dto.CheckConnectionRequest
import dto.MetricType
import model.SessionMode
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.sdk.CheckResult
import tech.solnovia.sdk.CheckResultUtils
import tech.solnovia.sdk.CheckSession
import util.randomId

class SessionCheckLoop(
    val session: CheckSession,
    val checker: Checker,
    val xpointApi: ApiClient,
    val environment: CheckConfig,
    val connectionStatus: StateFlow<Boolean>,
    val service: ClientConfigService,
    val sendMetrics: CoroutineAction
) {
    /**
     * A random id for each loop instance; log pairs its last four characters with the session id's
     * last four, so two loops on one session can be told apart.
     */
    val tag: String = randomId()
    /**
     * replay = 1 lets a collector that subscribes late still receive the latest check result.
     */
    val channel: MutableSharedFlow<CheckResult> = MutableSharedFlow(replay = 1)

    /**
     * Returns false when process must end, either because the session is inactive or because an
     * allowed result has expired; it may first suspend until the app is in the foreground.
     */
    suspend fun checkSession(): Boolean {
        // Suspend background check
        var suspendBackground = session.configuration()?.getBoolean("suspend-background")
        // VERIFY when a verify token is present; only SDK mode keeps the suspend-background flag.
        val mode = if (session.verifyToken.ref.get() != null) SessionMode.VERIFY else SessionMode.SDK
        if (mode != SessionMode.SDK) {
            suspendBackground = null
        }
        if (suspendBackground == true) {
            // A monotonic mark keeps wall-clock changes out of the measured background time.
            val mark = TimeSource.Monotonic.markNow()
            // Wait until the app is back in the foreground
            environment.foreground.first { it }
            val elapsed = mark.elapsedNow()
            // Background time is recorded only above the threshold, 2 seconds by default: 5
            // seconds away records 5, while 1.5 seconds records nothing.
            val threshold = session.configuration()?.getInt("suspend-background-metric-threshold")
                ?.toDuration(DurationUnit.SECONDS)
                ?: 2.toDuration(DurationUnit.SECONDS)
            if (elapsed > threshold) {
                session.metrics.record(MetricType.BACKGROUND_TIME, elapsed.toLong(DurationUnit.SECONDS))
            }
        }
        if (!session.isActive(true)) {
            log("Inactive session")
            return false
        }
        // An allowed result is expired once the next check is more than a minute overdue
        val expired = session.lastResult.ref.get().first.allowed &&
            session.currentTime() > session.nextCheckTime() + 60.toDuration(DurationUnit.SECONDS)
        // Example: with the next check at 100 s and the time at 161 s, 161 > 160, so the result
        // has expired; at 160 s it has not. Denied results never count as expired here.
        if (expired) {
            // When stop-expired is missing or false, a denied result is stored instead of
            // stopping; both paths return false.
            if (session.configuration()?.getBoolean("stop-expired") ?: false) {
                log("Result expired - stopping")
                session.stop()
            } else {
                log("Result expired - denying")
                val denied = CheckSession.deniedResult
                session.updateResult(true, denied, CheckResultUtils.firstErrorDescription(denied), true, null)
            }
            return false
        }
        return true
    }

    suspend fun pushMetrics() {
        // checkLocation zeroes this time after each allowed result, so metrics go out on the next
        // pass.
        if (now() > session.metricsPushTime.ref.get()) {
            log("Pushing metrics")
            sendMetrics()
            session.metricsPushTime.ref.set(session.currentTime() + session.checkInterval())
        }
    }

    suspend fun checkDevice() {
        val lastSent = session.lastSendTime(environment.dataType).toDuration(DurationUnit.MILLISECONDS)
        // Due at once if never sent; otherwise both conditions must hold. Sent 90 s ago with the
        // next check 30 s away is due; with the next check 2 minutes away it is not.
        val due = if (lastSent == Duration.ZERO) {
            true
        } else {
            (now() - lastSent >= 1.toDuration(DurationUnit.MINUTES)) and
                (session.nextCheckTime() - session.currentTime() <= 1.toDuration(DurationUnit.MINUTES))
        }
        if (!due) {
            return
        }
        log("Checking device")
        session.metrics.measure(MetricType.DEVICEINFO_SEND_TIME) { xpointApi.sendDeviceInfo(session) }
        // Stores the wall-clock send time in milliseconds, which the next call measures against.
        session.dataTimings.update(environment.dataType, now().inWholeMilliseconds)
    }

    suspend fun checkConnection() {
        // Runs at most once per check interval, since each run moves the time one interval ahead.
        if (now() > session.connectionCheckTime.ref.get()) {
            log("Checking connection")
            val checkRequestId = session.connectionId.ref.get()
            val context = session.buildRequest(checkRequestId, session.connectionCheckType.ref.get())
            val request = CheckConnectionRequest(context, checkRequestId)
            val response = xpointApi.checkConnection(request, session)
            // A missing code becomes UNKNOWN; a forcing code is stored as the next check type, so
            // checkLocation runs on this pass regardless of timing.
            val requiredCheckRequest = response.code ?: CheckRequestType.UNKNOWN
            if (requiredCheckRequest.isForceCheck) {
                log("Connection check needs force")
                session.nextCheckType.ref.set(requiredCheckRequest)
                resetTimings()
            }
            // Update connection check time
            session.connectionCheckTime.ref.set(session.currentTime() + session.checkInterval())
        }
    }

    suspend fun checkLocation() {
        // Check location
        if (session.checkType().isForceCheck or (now() > session.nextCheckTime() - 2.toDuration(DurationUnit.SECONDS))) {
            log("Checking location")
            session.beginCheck()
            val firstCheck = session.checkType().isFirstCheck
            // The block handed to the checker resets timings only for a first check.
            val result = checker.check(session, session.checkType(), firstCheck) {
                if (firstCheck) resetTimings()
            }
            // Emitted before branching, so collectors also receive denied results.
            channel.emit(result)
            if (result.allowed) {
                val interval = result.nextCheckInterval.toDuration(DurationUnit.SECONDS)
                log("Allowed $interval")
                session.nextCheckType.ref.set(result.nextCheckType)
                // A zero push time makes pushMetrics fire next; the connection check moves a full
                // interval out, since a location check just succeeded.
                session.metricsPushTime.ref.set(Duration.ZERO)
                session.connectionCheckTime.ref.set(session.currentTime() + session.checkInterval())
                session.lastConfirmed.ref.set(session.lastResult.ref.get().second)
            } else {
                log("Denied - stopping")
                session.stop()
            }
        }
    }

    /**
     * Returns true only when routing config was fetched and applied; only then does process
     * consult needChangeHost.
     */
    suspend fun checkRouting(): Boolean {
        if (now() > session.routingCheckTime.ref.get()) {
            log("Checking routing")
            val settings = session.settings
            val config = service.fetchConfig(settings.clientId, settings.stand.configUrl, settings.stand, session.metrics)
            session.updateConfig(config)
            return true
        }
        return false
    }

    suspend fun collectData() {
        val dataNeverSent = session.lastSendTime(environment.dataType) == 0L
        val deviceDataNeverSent = session.lastSendTime(session.deviceDataType) == 0L
        // coroutineScope returns only after every coroutine that collect launches into this scope
        // finishes, so data collection completes before checkDevice.
        coroutineScope {
            environment.collect(this, session, dataNeverSent, deviceDataNeverSent)
        }
    }

    /**
     * Keeps an existing prefix. Otherwise it takes the jurisdiction's "stand-<id>" entry, falling
     * back to "stand", and derives the host. A missing configuration stops the session with an
     * error and throws.
     */
    fun selectHost() {
        if (session.hostPrefix.ref.get() != null) {
            log("Session has host already")
            return
        }
        val config = session.configuration()
        if (config == null) {
            session.stopWithError(true, "Session is not configured")
            throw IllegalStateException("Session is not configured")
        }
        val jaId = session.jurisdictionArea()?.id
        val prefix = if (jaId != null) {
            // The !! throws when no "stand" entry exists either.
            config.getString("stand-$jaId") ?: config.getString("stand")!!
        } else {
            config.getString("stand")!!
        }
        session.hostPrefix.ref.set(prefix)
        // As FeatureConfig.tryEndpoints: a prefix that is a full address is the host itself
        val host = if (prefix.startsWith("http://")) prefix else "https://$prefix.service.example"
        log("Using host $host")
        session.host.ref.set(host)
    }

    fun log(message: String) {
        val id = session.id().takeLast(4) + ":" + tag.takeLast(4)
        logger.d("{$id} $message")
    }

    fun resetTimings() {
        log("Resetting data timings")
        // Zeroes the timing of every DataCollectionErrorType entry.
        DataCollectionErrorType.entries.forEach { type ->
            session.dataTimings.update(type, 0L)
        }
    }

    /** Each network change resets the timings and sends the device info again. */
    suspend fun observeNetwork(flow: SharedFlow<Boolean>) {
        // Builds a fresh ReconnectHandler for each emitted value and invokes it with the session
        // and that value.
        flow.collect { ReconnectHandler(this, false)(session, it) }
    }

    /** Lets a network change settle. */
    suspend fun awaitTimeWindow() = delay(3.toDuration(DurationUnit.SECONDS))

    /**
     * Wall-clock time since the epoch, as a Duration; compared with the stored check, push and
     * routing times.
     */
    fun now(): Duration {
        return System.currentTimeMillis().toDuration(DurationUnit.MILLISECONDS)
    }

    suspend fun process() {
        while (true) {
            if (!checkSession()) {
                break
            }
            try {
                collectData()
                checkDevice()
                checkLocation()
                pushMetrics()
                checkConnection()
            } catch (e: CancellationException) {
                // A cancelled loop stops at once, on any host
                throw e
            } catch (e: Throwable) {
                log("Switching host due to connection trouble")
                // Before reaching the default prefix, a failure rotates to the next prefix, zeroes
                // timings and forces a restart check, keeping WAGERING_START if that is the
                // current type, then retries at once. On the default prefix the failure is
                // reported and the loop ends.
                if (session.hostPrefix.ref.get() != session.settings.stand.defaultPrefix) {
                    switchHost()
                    resetTimings()
                    log("Resetting check result")
                    val type = if (session.checkType() == CheckRequestType.WAGERING_START) {
                        CheckRequestType.WAGERING_START
                    } else {
                        CheckRequestType.WAGERING_RESTART
                    }
                    session.nextCheckType.ref.set(type)
                    continue
                }
                // The connection status picks the report: a failure while connected, a disconnect
                // otherwise.
                if (connectionStatus.value) {
                    session.reportFailure()
                } else {
                    session.reportDisconnected()
                }
                break
            }
            try {
                // needChangeHost clears the prefix when it is not listed, so switchHost then falls
                // back to selectHost.
                if (checkRouting() && needChangeHost()) {
                    switchHost()
                    resetTimings()
                    log("Resetting check result")
                    val type = if (session.checkType() == CheckRequestType.WAGERING_START) {
                        CheckRequestType.WAGERING_START
                    } else {
                        CheckRequestType.WAGERING_RESTART
                    }
                    session.nextCheckType.ref.set(type)
                    continue
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // A routing fetch failure pushes the next routing check later by config-max-age
                // seconds, or 5 minutes, added to the stored time rather than to now.
                log("Increasing routing cache")
                val current = session.routingCheckTime.ref.get()
                val maxAge = session.configuration()?.getInt("config-max-age")?.toDuration(DurationUnit.SECONDS)
                    ?: 5.toDuration(DurationUnit.MINUTES)
                session.routingCheckTime.ref.set(current + maxAge)
            }
            // A forced check type skips the pause, so the forced check runs right away.
            val pause = if (session.checkType().isForceCheck) {
                0.toDuration(DurationUnit.SECONDS)
            } else {
                3.toDuration(DurationUnit.SECONDS)
            }
            delay(pause)
            // When ClockMonitor reports a clock change, the session is reset and the loop ends.
            val timeUnchanged = ClockMonitor.isTimeUnchanged(System.currentTimeMillis())
            if (!timeUnchanged) {
                log("Time changed")
            }
            if (!timeUnchanged) {
                session.reset(true)
                break
            }
        }
        log("Processing finished")
    }

    /**
     * Returns false on the default prefix. Otherwise it returns true, and clears the prefix, when
     * the current prefix is absent from the configured list. A missing configuration or list stops
     * the session and throws.
     */
    fun needChangeHost(): Boolean {
        val config = session.configuration()
        if (config == null) {
            session.stopWithError(true, "Session not configured")
            throw IllegalStateException("Session not configured")
        }
        val prefixes = config.getList("stand-" + session.jurisdictionArea()?.id)
            ?: config.getList("stand")
            ?: run {
                session.stopWithError(true, "Client not configured")
                throw IllegalStateException("Client not configured")
            }
        if (session.hostPrefix.ref.get() == session.settings.stand.defaultPrefix) {
            return false
        }
        val known = prefixes.contains(session.hostPrefix.ref.get())
        val change = !known
        log("Need change host? " + if (!known) "Yes" else "No")
        if (!known) {
            session.hostPrefix.ref.set(null)
        }
        return change
    }

    /**
     * Moves to the entry after the current prefix. Without a prefix it delegates to selectHost,
     * and when neither list yields a next entry it uses the default prefix.
     */
    fun switchHost() {
        val config = session.configuration()
        if (config == null) {
            session.stopWithError(true, "Session not configured")
            throw IllegalStateException("Session not configured")
        }
        val current = session.hostPrefix.ref.get()
        if (current == null) {
            selectHost()
            return
        }
        val jaId = session.jurisdictionArea()?.id
        // Next prefix after the current one: jurisdiction list first, then the common list
        val prefix = (if (jaId != null) config.getNextEntry("stand-$jaId", current) else null)
            ?: config.getNextEntry("stand", current)
            ?: session.settings.stand.defaultPrefix
        session.hostPrefix.ref.set(prefix)
        // As FeatureConfig.tryEndpoints: a prefix that is a full address is the host itself
        val host = if (prefix.startsWith("http://")) prefix else "https://$prefix.service.example"
        log("Using host $host")
        session.host.ref.set(host)
    }

    companion object : TaggedLogger()
}
