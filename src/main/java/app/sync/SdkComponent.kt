package app.sync

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import tech.solnovia.sdk.AreaProvider
import tech.solnovia.sdk.SessionManager

/**
 * The SDK's components.
 */
class SdkComponent internal constructor(
    val ioContext: CoroutineContext,
    val scope: CoroutineScope,
    val networkChanges: SharedFlow<Boolean>,
    internal val jurisdictionRepository: AreaProvider,
    val controllerService: SdkController,
    val logSender: LogSender,
    val connectionState: ConnectionState,
    val stateRepository: StateRepository,
    val sessionManager: SessionManager,
    val trafficMonitoring: SessionMonitor,
    val serviceHolder: ServiceHolder,
    internal val retryQueue: PendingResender,
    internal val checkProcessorManager: TraceRouteManager,
    val resolver: Lazy<ClientConfigService>,
)
