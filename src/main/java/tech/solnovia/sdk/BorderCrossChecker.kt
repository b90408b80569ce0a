package tech.solnovia.sdk

import app.sync.ApiClient
import app.sync.CheckConfig
import app.sync.Checker
import app.sync.MetricSender
import app.sync.SyncManager
import dto.MetricRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import tech.solnovia.dto.CheckRequestType

/** Runs a session's first check on its own; the check's metrics report goes to the caller's channel. */
class BorderCrossChecker internal constructor(
    private val api: ApiClient,
    private val environment: CheckConfig,
    private val syncManager: SyncManager,
    internal val metricSender: MetricSender,
) {
    suspend fun launchFirstCheck(scope: CoroutineScope, session: CheckSession, metrics: Channel<MetricRequest>) {
        scope.async { Checker(api, environment, syncManager, metrics).check(session, CheckRequestType.WAGERING_START, true) {} }.await()
    }
}
