/*
 * Builds every SDK object once, in install, and wires them together. The objects shared through
 * CheckEnvironment come first, then the coroutine scope, logging, network state, the resend queue,
 * and the session, sync and metrics machinery. The results are published in [services] and
 * [instance]. [instance] is written last, so a non-null value means the whole build has finished.
 */
package app.sync

import android.content.Context
import app.logging.CompositeLoggers
import app.logging.SinkLogger
import app.logging.TaggedLogger
import app.storage.ScanCache
import dto.MetricRequest
import dto.SystemInfo
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import okio.Path.Companion.toOkioPath
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import tech.solnovia.sdk.CheckSender
import tech.solnovia.sdk.CheckSession
import tech.solnovia.sdk.JurisdictionRepository
import tech.solnovia.sdk.SessionManager

/**
 * Where `XpointSdk.getInstance()` finds the SDK's two containers; [install] builds them.
 */
object ServiceRegistry : TaggedLogger() {
    /**
     * Volatile, so a thread reading this without the install lock still sees the finished
     * component. That includes the write to services made just before it.
     */
    @Volatile
    var instance: SdkComponent? = null
    /**
     * Reading this before install has run throws UninitializedPropertyAccessException.
     */
    lateinit var services: CheckEnvironment

    /** Builds the SDK once; later calls keep the first one. */
    @Synchronized
    fun install(context: Context, settings: SdkSettings) {
        // Together with @Synchronized, this check makes repeated calls do nothing. A second call
        // with different settings is ignored.
        if (instance != null) return
        val files = context.filesDir
        EnvironmentType.serverUrl = settings.baseUrl
        // expectSuccess = true makes Ktor throw on non-2xx responses. In SdkComponents.doSend,
        // that exception stores the request under the pending directory.
        val apiClient = ApiClient(HttpClient(OkHttp) { expectSuccess = true }, ScanCache(null), settings.baseUrl)
        val environment = CheckConfig(context, settings.deviceIdProvider)
        val checkEnvironment = CheckEnvironment(settings, apiClient, environment, context, WallClock.instance)
        // Cached before start(), so ServiceFactory callbacks can reach this environment's
        // foreground flag from here on.
        CheckEnvironment.cachedClient.set(checkEnvironment)
        environment.androidEnvironment.start()

        val handler = CoroutineExceptionHandler { _, e -> logger.e("Uncaught SDK error", e) }
        // SupervisorJob keeps one failing child from cancelling the others, and the handler logs
        // uncaught errors.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + handler)
        LogFileManager.storage.directory = File(files, "logs").toOkioPath()
        LogFileManager.scope = scope
        // The daily log files that the log sender uploads
        CompositeLoggers.writer.loggers.ref.set(CompositeLoggers.writer.loggers.ref.get() + SinkLogger())
        val connection = ConnectionState(context)
        val config = checkEnvironment.config
        val stateRepository = StateRepository()
        val tracer = TraceRouteManager(environment, apiClient)
        // One SdkComponents is shared by the resend queue and the failure handler. Both therefore
        // use the same Mutex and the same `files/pending` directory.
        val sdkComponents = SdkComponents(scope, Mutex(), ResendStorage(File(files, "pending")), config, apiClient, connection.connected)
        val retryQueue = PendingResender(sdkComponents)
        val failureHandler = CheckFailureHandler(sdkComponents)
        // Each session key gets a CheckSession that reports failures to failureHandler.
        val sessionManager = SessionManager { key ->
            CheckSession(key, settings.deviceIdProvider(), environment, failureHandler)
        }
        val syncManager = SyncManager(SystemInfo(environment.platform, null), apiClient, environment)
        environment.sender = CheckSender(syncManager)
        val connectionChecker = ConnectionChecker(apiClient, environment)
        // Checker and MetricsSender share this channel. Its capacity is UNLIMITED, so sends never
        // suspend for lack of room.
        val metricsChannel = Channel<MetricRequest>(Channel.UNLIMITED)
        val metricsSender = MetricsSender(apiClient, scope, metricsChannel)
        val checker = Checker(apiClient, environment, syncManager, metricsChannel, metricsSender)
        val trafficMonitoring = SessionMonitor(environment, syncManager, checker, connectionChecker, tracer) {
            metricsSender.sendMetrics(it)
        }
        val jobLauncher = SessionJobLauncher(scope)
        // Kind 24 is the foreground kind, so invoking this factory marks the app as being in
        // front.
        val controllerService = LocationScanController(checkEnvironment, trafficMonitoring, ServiceFactory(24), PermissionChecker(context))
        val jurisdictionRepository = JurisdictionRepository(checkEnvironment, config, controllerService, HashMap(), Dispatchers.IO)
        val logSender = LogSender(apiClient, scope, settings.deviceIdProvider)
        val component = SessionServices(
            checker, config, stateRepository, checkEnvironment, sessionManager, jobLauncher, trafficMonitoring, scope,
            controllerService, connection.connected, connection.networkChanges, metricsSender, tracer,
        )
        // Assigned before instance, so readers that see instance also see services.
        services = checkEnvironment
        instance = SdkComponent(
            Dispatchers.IO, scope, connection.networkChanges, jurisdictionRepository, controllerService, logSender,
            connection, stateRepository, sessionManager, trafficMonitoring, ServiceHolder(component), retryQueue,
            tracer, lazy { config },
        )
    }
}
