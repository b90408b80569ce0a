package app.sync

import dto.LocationCheckRequest
import dto.MetricRequest
import dto.TraceRouteRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.sdk.CheckResult
import tech.solnovia.sdk.CheckSession
import tech.solnovia.sdk.XpointSdkApi

/**
 * One location check: builds the request from the session and the device, sends it to the
 * session's host and turns the server's status into the session's result.
 */
class Checker internal constructor(
    private val api: ApiClient,
    private val environment: CheckConfig,
    private val syncManager: SyncManager,
    private val metrics: Channel<MetricRequest>,
    internal val metricSender: MetricsSender,
) {
    /** Runs a session's first check on its own; the check's metrics report goes to [metrics]. */
    suspend fun launchFirstCheck(scope: CoroutineScope, session: CheckSession, metrics: Channel<MetricRequest>) {
        scope.async { Checker(api, environment, syncManager, metrics, metricSender).check(session, CheckRequestType.WAGERING_START, true) {} }.await()
    }

    suspend fun check(session: CheckSession, type: CheckRequestType, firstCheck: Boolean, onStart: suspend () -> Unit): CheckResult {
        onStart()
        return locationCheck(session, type)
    }

    /** The legacy form: device data is brought up to date before the check; a failure gives null. */
    suspend fun legacyCheck(
        session: CheckSession,
        type: CheckRequestType,
        isFirst: Boolean,
        onData: suspend (CheckSession, Boolean) -> Unit,
    ): CheckResult? {
        onData(session, isFirst)
        return runCatching { locationCheck(session, type) }.getOrNull()
    }

    /** As legacyCheck, with every data type uploaded first, within the polling interval. */
    suspend fun syncCheck(
        session: CheckSession,
        type: CheckRequestType,
        isFirst: Boolean,
        onData: suspend (CheckSession, Boolean) -> Unit,
    ): CheckResult? {
        val timeout = session.pollingInterval.inWholeMilliseconds
        CheckRunLambda(emptySet(), syncManager, session, timeout, syncManager, syncManager.userKey(session), session.checkRequestId().orEmpty(), emptySet())()
        return legacyCheck(session, type, isFirst, onData)
    }

    private suspend fun locationCheck(session: CheckSession, type: CheckRequestType): CheckResult {
        val report = CheckMetrics()
        val request = LocationCheckRequest(
            checkContext = session.buildRequest(session.checkRequestId(), type),
            // The fixes added through additionalGps go with this check only
            gpsItems = environment.gpsItems() + AdditionalGpsRef(session),
            wifiItems = emptySet(),
            cellsItems = emptySet(),
            deviceInfoItem = environment.deviceItem(),
            dataCollectionErrors = emptyList(),
        )
        val status = try {
            // Each attempt records how long it took; the answer's time is the first check's
            val started = System.currentTimeMillis()
            api.locationCheck(session, request).also {
                val answered = System.currentTimeMillis()
                report.firstCheckTime = answered
                report.attemptTimes.add(answered - started)
            }
        } catch (e: Exception) {
            val failed = CheckSession.deniedResult("Check failed: ${e.message}")
            session.updateResult(false, failed, "Check request failed", true, e)
            throw e
        }
        val result = CheckResult(
            requestId = status.requestId,
            status = status.status,
            errors = status.errors.ifEmpty { null },
            nextCheckInterval = status.nextCheckInterval,
            nextCheckType = status.nextCheckType,
            jwt = status.jwt,
            jurisdictionArea = status.jurisdictionArea?.let { XpointSdkApi.JurisdictionArea(it.id, it.name) },
            userId = status.userId,
            clientId = status.clientId,
            country = status.country,
            state = status.state,
            latitude = status.latitude,
            longitude = status.longitude,
        )
        session.connectionId.ref.set(status.requestId)
        // The host this check reached is what the next trace route measures
        val host = api.resolveUrl(session.serviceId)
        session.routeRequest.ref.set(TraceRouteRequest(listOf(host), System.currentTimeMillis(), session.clientInfo(status.requestId, type), host))
        session.setCurrentCheckInterval(System.currentTimeMillis() + status.nextCheckInterval * 1000L)
        session.updateResult(true, result, "Check ${status.status}", false, null)
        report.recordCompletion(report.firstCheckTime.takeIf { type.isFirstCheck })
        metrics.trySend(report.buildReport(status.requestId, session.clientInfo(status.requestId, type), session.metrics.metrics.ref.getAndSet(emptyList())))
        return result
    }
}
