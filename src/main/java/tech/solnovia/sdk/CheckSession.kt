/*
 * Holds the whole state of one session in ScanCache boxes, reached through their AtomicReference
 * ref, and in atomic maps, so any thread can read and write them. Identity values come from the
 * SessionKey. updateResult stores a result with its time, tells the listener and the callback, and
 * on failure calls onFailure. The stop paths store a denial when needed and then clear the started
 * flag and the task queue. Many members are extra names for the same box, so a write through one
 * name is seen through all of them.
 */
package tech.solnovia.sdk

import android.os.Build
import app.storage.AtomicMapState
import app.storage.ScanCache
import app.sync.CheckConfig
import app.sync.CollectorOptions
import app.sync.DataCollectionErrorType
import app.sync.FeatureConfig
import app.sync.MetricsRecorder
import app.sync.SessionListener
import app.sync.WallClock
import app.sync.TaskDispatcher
import dto.CheckContext
import dto.ClientInfo
import dto.GpsItem
import dto.JurisdictionArea
import dto.SystemInfo
import dto.TraceRouteRequest
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import model.SessionMode
import tech.solnovia.dto.CheckRequestType
import util.SdkHelpers
import util.randomId

/**
 * The state of one session, one per [SessionKey]. Where the files read one value under several
 * names, those names share one field here.
 */
class CheckSession(
    val sessionKey: SessionKey,
    val deviceId: String,
    private val environment: CheckConfig,
    private val onFailure: ((CheckSession, CheckResult, String, Throwable?) -> Unit)? = null,
) {
    // Identity
    val config: SessionKey get() = sessionKey
    /**
     * Fixed for the session's life: the key's sessionId when set, otherwise a random id; id() and
     * requestId() return it.
     */
    val checkUuid: String = sessionKey.sessionId ?: randomId()
    fun id(): String = checkUuid
    fun requestId(): String = checkUuid
    val platform: String get() = environment.platform
    val osVersion: String get() = Build.VERSION.RELEASE ?: ""
    /**
     * The environment type's prefix followed directly by the client key, with no separator.
     */
    val fullClientKey: String get() = sessionKey.environmentType.prefix + sessionKey.clientKey
    /**
     * Uses the id's last four characters, so an id ending in 9f3a gives "session 9f3a"; a shorter
     * id is used whole.
     */
    val sessionLabel: String get() = "session ${checkUuid.takeLast(4)}"
    val settings = Settings(sessionKey.clientKey, sessionKey.environmentType)

    class Settings(val clientId: String, val stand: app.sync.EnvironmentType)

    /**
     * Reads the web version at call time, so it always shows the latest value set.
     */
    fun systemInfo(): SystemInfo = SystemInfo(platform, webVersion.ref.get())

    /**
     * The requestId parameter becomes the request id, while customData is read from the requestId
     * box, not from the parameter.
     */
    fun clientInfo(requestId: String, type: CheckRequestType?): ClientInfo = ClientInfo(
        sessionId = checkUuid,
        requestId = requestId,
        userId = sessionKey.userId,
        deviceId = deviceId,
        systemInfo = systemInfo(),
        deviceInfo = environment.deviceInfo(),
        clientBrand = sessionKey.clientBrand,
        customData = this.requestId.ref.get(),
        requestType = type,
        jurisdictionArea = jurisdictionArea(),
    )

    // Client data; the custom data box is also read as requestId
    val requestId = ScanCache<String?>(null)
    /**
     * Gives an empty string when no custom data is set.
     */
    fun customData(): String = requestId.ref.get().orEmpty()
    val webVersion = ScanCache<String?>(null)
    /**
     * The same box as webVersion, not a copy.
     */
    val systemDetails: ScanCache<String?> get() = webVersion
    val userAgent = ScanCache<String?>(null)
    val webTimeout = ScanCache<Long?>(null)
    val verifyToken = ScanCache<String?>(null)

    // Config
    private val featureConfig = ScanCache<FeatureConfig?>(null)
    fun configuration(): FeatureConfig? = featureConfig.ref.get()
    fun setConfig(config: FeatureConfig?) = featureConfig.ref.set(config)
    fun setFeatureConfig(config: FeatureConfig?) = setConfig(config)
    /** A fresh routing config; the next one is due after its config-max-age (5 min by default). */
    fun updateConfig(config: FeatureConfig?) {
        setConfig(config)
        // The next routing check is due at now plus config-max-age seconds, or five minutes
        // without a config or that key; config-max-age 120 at time T gives T + 2 min.
        routingCheckTime.ref.set(currentTime() + (config?.getInt("config-max-age")?.seconds ?: 5.minutes))
    }

    // Host: the full URL; serviceId throws while none is set
    val host = ScanCache<String?>(null)
    /**
     * Throws IllegalStateException until a host is set.
     */
    val serviceId: String get() = host.ref.get() ?: throw IllegalStateException("Session has no host")
    val hostPrefix = ScanCache<String?>(null)

    // Area
    private val area = ScanCache<JurisdictionArea?>(sessionKey.jurisdictionArea?.let { JurisdictionArea(it.id, it.name) })
    fun jurisdictionArea(): JurisdictionArea? = area.ref.get()
    fun getJurisdictionArea(): JurisdictionArea? = jurisdictionArea()
    fun updateJurisdictionArea(jurisdictionArea: JurisdictionArea?) = area.ref.set(jurisdictionArea)

    // Result: the last result and the time it was confirmed
    val lastResult = ScanCache(SessionDefaults.defaultResult to 0L)
    val cachedResult: ScanCache<Pair<CheckResult, Long>> get() = lastResult
    private val resultCallback = ScanCache<ResultCallback?>(null)
    private val progressListener = ScanCache<SessionListener?>(null)

    /**
     * Returns the last stored result whatever the two flags are.
     */
    fun checkResult(notify: Boolean, confirmed: Boolean): CheckResult = lastResult.ref.get().first
    fun checkSession(notify: Boolean): CheckResult = checkResult(notify, true)

    /**
     * A time of zero marks the result as unconfirmed, so getResultExpiry gives zero for it.
     */
    fun resetResult(result: CheckResult) = lastResult.ref.set(result to 0L)

    fun updateResult(notify: Boolean, result: CheckResult, reason: String, failure: Boolean, error: Throwable?) {
        // The wall-clock time of the update becomes the confirmation time that getResultExpiry
        // counts from.
        lastResult.ref.set(result to System.currentTimeMillis())
        if (notify) notifyResult(result)
        // A failed check is kept to be resent
        if (failure) onFailure?.invoke(this, result, reason, error)
    }

    fun notifyResult(result: CheckResult) {
        // The listener is told first, then the callback; either may be unset.
        progressListener.ref.get()?.onCheckResult(checkUuid, result)
        resultCallback.ref.get()?.invoke(result)
    }

    fun setResultCallback(callback: ResultCallback?) = resultCallback.ref.set(callback)
    fun setProgressListener(listener: SessionListener?) = progressListener.ref.set(listener)

    /** Time left until the last result's next check is due. */
    fun getResultExpiry(): Duration {
        val (result, confirmed) = lastResult.ref.get()
        // An unconfirmed result, such as the default one or one set by resetResult, has no time
        // left.
        if (confirmed == 0L) return Duration.ZERO
        // nextCheckInterval is in seconds: confirmed at 1,000,000 ms with an interval of 30, the
        // check is due at 1,030,000; at 1,010,000 this gives 20 s, and after the due time it is
        // negative.
        return (confirmed + result.nextCheckInterval * 1000L - System.currentTimeMillis()).milliseconds
    }

    /**
     * Zero until startTime is set, then the milliseconds since that start.
     */
    fun getSessionAgeMillis(): Duration =
        startTime.ref.get().let { if (it == 0L) Duration.ZERO else (System.currentTimeMillis() - it).milliseconds }

    suspend fun onCheckResultTimeout() {
        // Stores and reports a denial, runs the failure hook, then stops the session.
        stopWithReason(failure = true, errorMessage = "Check result timeout")
    }

    // Check
    val nextCheckType = ScanCache(CheckRequestType.WAGERING_START)
    /**
     * Another name for nextCheckType, which starts as WAGERING_START.
     */
    val checkRequestType: ScanCache<CheckRequestType> get() = nextCheckType
    fun checkType(): CheckRequestType = nextCheckType.ref.get()
    val connectionCheckType = ScanCache(CheckRequestType.INTERVAL)
    // The server's id of the last check
    val connectionId = ScanCache<String?>(null)
    /**
     * Another name for the same box as connectionId.
     */
    val pingPayload: ScanCache<String?> get() = connectionId
    fun checkRequestId(): String? = connectionId.ref.get()
    // What a ping reports of the last check
    val checkData: CheckData get() = CheckData(checkType().name, lastResult.ref.get().first.status.name, checkRequestId())
    // The area the last check's fix placed the device in
    fun gpsStatus(): XpointSdkApi.JurisdictionArea? = lastResult.ref.get().first.jurisdictionArea
    val routeRequest = ScanCache<TraceRouteRequest?>(null)
    fun fetchRouteRequest(): TraceRouteRequest? = routeRequest.ref.get()

    val beforeCheck = ScanCache<(() -> Unit)?>(null)
    /**
     * Runs the hook set in beforeCheck, if there is one; beginCheck does the same.
     */
    fun runBeforeCheck() {
        beforeCheck.ref.get()?.invoke()
    }
    fun beginCheck() = runBeforeCheck()

    /**
     * sdkMode is VERIFY whenever a verify token is set, and customData again comes from the
     * requestId box.
     */
    fun buildRequest(checkRequestId: String?, type: CheckRequestType): CheckContext = CheckContext(
        checkType = type,
        sdkMode = if (verifyToken.ref.get() != null) SessionMode.VERIFY else SessionMode.SDK,
        licenseType = type.license,
        mobileVersion = "5.5.0",
        platform = platform,
        jurisdictionAreaId = jurisdictionArea()?.id,
        clientId = sessionKey.clientKey,
        clientBrandId = sessionKey.clientBrand,
        userId = sessionKey.userId,
        sessionId = checkUuid,
        requestId = checkRequestId,
        deviceId = deviceId,
        jsVersion = webVersion.ref.get(),
        customData = requestId.ref.get(),
        regionChange = type.isRegionChange,
    )

    // Lifecycle: the started flag is also the active flag
    val processingStarted = ScanCache(false)
    /**
     * Hands out the started flag's AtomicReference itself, so a write through it changes this
     * session's state.
     */
    val pristine: java.util.concurrent.atomic.AtomicReference<Boolean> get() = processingStarted.ref
    fun isPristine(): Boolean = processingStarted.ref.get()
    fun isActive(started: Boolean): Boolean = isPristine()
    fun isAppTimeLeft(): Boolean {
        // With no web timeout this gives false, while checkTimeouts treats a missing timeout as no
        // limit.
        val timeout = webTimeout.ref.get() ?: return false
        return System.currentTimeMillis() - startTime.ref.get() < timeout
    }

    /** True while the web timeout and an allowed result's expiry hold. */
    fun checkTimeouts(outcome: Boolean): Boolean {
        val timeout = webTimeout.ref.get()
        val inTime = timeout == null || System.currentTimeMillis() - startTime.ref.get() < timeout
        val result = lastResult.ref.get().first
        // When in time, a disallowed result passes, while an allowed one passes only while its
        // expiry is still positive.
        return inTime && (!result.allowed || getResultExpiry() > Duration.ZERO)
    }

    fun stop() {
        processingStarted.ref.set(false)
        // Drops every queued task by replacing the dispatcher's queue with an empty map.
        stopwatch.taskQueue.update { emptyMap() }
    }

    fun stopWithError(failure: Boolean, message: String) = stopWithReason(failure = failure, errorMessage = message)

    fun stopWithReason(failure: Boolean, errorMessage: String, error: Throwable? = null) {
        // Only a failure stores and reports a denial carrying the message; in both cases the
        // session stops.
        if (failure) {
            val result = deniedResult(errorMessage)
            updateResult(true, result, errorMessage, true, error)
        }
        stop()
    }

    fun initFailed() {
        // Notifies a denial but passes failure false, so onFailure is not called.
        updateResult(true, deniedResult("Missing user ID"), "Missing user ID", false, null)
        stop()
    }

    /** After a clock jump: the result and timings no longer hold. */
    fun reset(notify: Boolean) {
        // The result goes back to idle and both timing maps are cleared before the session stops.
        resetResult(SessionDefaults.defaultResult)
        dataTimings.update { emptyMap() }
        sourceTimes.update { emptyMap() }
        stop()
    }

    /**
     * A connection failure is reported as a denial, while a disconnect only stops the session.
     */
    fun reportFailure() = stopWithReason(failure = true, errorMessage = "Connection failure")
    fun reportDisconnected() = stopWithReason(failure = false, errorMessage = "Disconnected")

    /** Takes over what the caller set on a session that was replaced under the same key. */
    fun restoreFrom(old: CheckSession): CheckSession {
        // Copies the caller-set values, the area, the config, the pending GPS items and both
        // listeners; results, times, host and the verify token stay as they are. Returns this
        // session.
        requestId.ref.set(old.requestId.ref.get())
        webVersion.ref.set(old.webVersion.ref.get())
        userAgent.ref.set(old.userAgent.ref.get())
        webTimeout.ref.set(old.webTimeout.ref.get())
        updateJurisdictionArea(old.jurisdictionArea())
        setConfig(old.configuration())
        pendingAdditionalGps.ref.set(old.pendingAdditionalGps.ref.get())
        resultCallback.ref.set(old.resultCallback.ref.get())
        progressListener.ref.set(old.progressListener.ref.get())
        return this
    }

    // Times
    val startTime = ScanCache(0L)
    val restartedAt = ScanCache(0L)
    val lastConfirmed = ScanCache(0L)
    val metricsPushTime = ScanCache(Duration.ZERO)
    val connectionCheckTime = ScanCache(Duration.ZERO)
    val routingCheckTime = ScanCache(Duration.ZERO)
    private val dueTime = ScanCache<Long?>(null)

    /**
     * Wall-clock now as a Duration since the epoch, on the same scale that routingCheckTime uses.
     */
    fun currentTime(): Duration = System.currentTimeMillis().milliseconds
    // The modern loop pings and pushes metrics at this interval, as the legacy processor does
    fun checkInterval(): Duration = pollingInterval
    /**
     * Stores an absolute time in milliseconds; null makes nextCheckTime zero.
     */
    fun setCurrentCheckInterval(absoluteMillis: Long?) = dueTime.ref.set(absoluteMillis)
    fun nextCheckTime(): Duration = (dueTime.ref.get() ?: 0L).milliseconds

    /**
     * The polling-interval value in seconds from the config, or 60 s; pollingInterval() gives it
     * in whole seconds, such as 90.
     */
    val pollingInterval: Duration get() = configuration()?.getInt("polling-interval")?.seconds ?: 60.seconds
    fun pollingInterval(): Int = pollingInterval.inWholeSeconds.toInt()
    // Shortest time between two location collections
    val throttle: Duration get() = 10.seconds
    val collectionSettings: CollectorOptions get() = SdkHelpers.collectorOptions(configuration())

    // Per data type send times: the modern loop's (zeroed to send again), and the uploads' (each
    // type at most once per polling interval), kept apart so an upload doesn't stand for /device
    val dataTimings = AtomicMapState<DataCollectionErrorType, Long>()
    private val sourceTimes = AtomicMapState<DataCollectionErrorType, Long>()
    val deviceDataType = DataCollectionErrorType.DEVICEINFO
    /**
     * Zero for a type that was never sent.
     */
    fun lastSendTime(type: DataCollectionErrorType): Long = dataTimings.getEntry(type) ?: 0L
    fun getSourceTime(type: DataCollectionErrorType): Long = sourceTimes.getEntry(type) ?: 0L
    fun updateSourceTime(type: DataCollectionErrorType, time: Long) = sourceTimes.update(type, time)

    // Metrics and queues
    val metrics = MetricsRecorder(WallClock.instance)
    /**
     * These three names share the one metrics recorder.
     */
    val metricsTracker: MetricsRecorder get() = metrics
    val metricTimer: MetricsRecorder get() = metrics
    val counters: MetricsRecorder get() = metrics
    val pendingAdditionalGps = ScanCache<Set<GpsItem>>(emptySet())
    /**
     * Another name for pendingAdditionalGps.
     */
    val extras: ScanCache<Set<GpsItem>> get() = pendingAdditionalGps
    val stopwatch = TaskDispatcher(WallClock.instance)

    companion object {
        /** A denial for a session that may not go on; it always holds one error. */
        val deniedResult: CheckResult = deniedResult("Session expired")

        // The denial's only error has code -1 and the message as its text.
        fun deniedResult(message: String): CheckResult =
            CheckResult(status = CheckResponseStatus.DENIED, errors = listOf(CheckResponseError(-1, message)))

        // A static form of the instance method, with outcome as the failure flag.
        fun stopWithReason(session: CheckSession, outcome: Boolean, message: String, error: Throwable?) =
            session.stopWithReason(outcome, message, error)
    }
}
