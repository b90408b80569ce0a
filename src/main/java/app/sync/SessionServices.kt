/*
 * Groups the services that install builds for sessions into one container, which ServiceHolder
 * hands out.
 */
package app.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import tech.solnovia.sdk.SessionManager

/**
 * What a session handle and its periodic checker are built from.
 */
class SessionServices internal constructor(
    val checkRunner: Checker,
    val clientConfigService: ClientConfigService,
    val stateRepository: StateRepository,
    val environment: CheckEnvironment,
    val sessionManager: SessionManager,
    internal val actionExecutor: SessionJobLauncher,
    val actionScheduler: SessionMonitor,
    val apiInteractionScope: CoroutineScope,
    val eventHandler: SdkController,
    val lastNetworkState: StateFlow<Boolean>,
    val sharedNetworkState: SharedFlow<Boolean>,
    internal val metricSender: MetricsSender,
    val tracer: TraceRouteManager,
) {
    /**
     * This is the same StateRepository object, so reported results update its sdkState,
     * checkResult and checkResultPair flows.
     */
    val listener: SessionListener get() = stateRepository
}
