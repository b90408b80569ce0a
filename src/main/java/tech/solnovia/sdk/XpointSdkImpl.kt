/*
 * Backs the SDK's public API by handing each call to one of two service containers: services
 * (settings, API client, host and key checks) and privateServices (jurisdiction repository,
 * session manager, log sender, retry queue and state flows). Building an instance logs its
 * version, subscribes to debounced network changes on privateServices.scope, launches a
 * retry-queue flush and sets the native user agent. Session calls build a SessionKey and wrap it
 * in a new ManagedSession, and the key of the default session is kept in currentSession. A settled
 * change of the default network flushes the retry queue again and refreshes or traces every
 * managed session.
 */
package tech.solnovia.sdk

import android.os.Build
import co.touchlab.kermit.Severity
import app.sync.ActionDispatchRef
import app.sync.CheckEnvironment
import app.sync.SdkComponent
import app.sync.EnvironmentType
import app.storage.ScanCache
import java.time.ZoneId
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.logging.CompositeLoggers
import app.logging.SinkLogger
import app.logging.TaggedLogger
import utils.runBlockingRespectCoroutineException

abstract class XpointSdkImpl(
    internal val services: CheckEnvironment,
    internal val privateServices: SdkComponent,
) : XpointSdkApi {

    companion object : TaggedLogger()

    /**
     * The regex removes a trailing "+" followed by digits. "5.5.0" has no such suffix, so it comes
     * back unchanged, while "5.5.0+12" would give "5.5.0".
     */
    override fun version(): String =
        Regex("[+]\\d+$").replace("5.5.0", "")

    /**
     * Unlike version(), this returns the string without stripping anything, and subclasses may
     * override it.
     */
    open fun buildVersion(): String = "5.5.0"

    override fun deviceId(): String {
        return services.settings.deviceIdProvider()
    }

    /**
     * Blocks the calling thread until the host lookup on privateServices.ioContext finishes.
     */
    override fun host(clientKey: String): String = runBlocking(privateServices.ioContext) { services.host(clientKey) }

    override fun availableJurisdictionAreas(clientKey: String): List<XpointSdkApi.JurisdictionArea> {
        // Passing null as the brand makes this the same lookup as the two-argument overload called
        // with no brand.
        return privateServices.jurisdictionRepository.availableAreas(clientKey, null)
    }

    override fun availableJurisdictionAreas(
        clientKey: String,
        clientBrand: String?,
    ): List<XpointSdkApi.JurisdictionArea> {
        return privateServices.jurisdictionRepository.availableAreas(clientKey, clientBrand)
    }

    override fun suitableJurisdictionArea(
        clientKey: String,
        clientBrand: String?,
    ): XpointSdkApi.JurisdictionAreas? {
        // The user id is null here, so the area is chosen without regard to any user.
        return privateServices.jurisdictionRepository.suitableArea(clientKey, null, clientBrand)
    }

    open fun suitableJurisdictionArea(
        clientKey: String,
        userId: String?,
        clientBrand: String?,
    ): XpointSdkApi.JurisdictionAreas? {
        return privateServices.jurisdictionRepository.suitableArea(clientKey, userId, clientBrand)
    }

    /**
     * This overload always passes a null brand. With refresh true, only the entry keyed by this
     * exact (clientKey, userId) pair is dropped, so entries for other users stay cached.
     */
    fun suitableJurisdictionArea(
        clientKey: String,
        userId: String?,
        refresh: Boolean,
    ): XpointSdkApi.JurisdictionAreas? {
        val repository = privateServices.jurisdictionRepository
        // Drop the cached result so the lookup below is done anew
        if (refresh) {
            repository.areaCache.invalidate(Pair(clientKey, userId))
        }
        return repository.suitableArea(clientKey, userId, null)
    }

    /**
     * Starts as true. onNetworkChange writes to it only after enableConnectionStatusFlow has been
     * called, and it is exposed as connectivityStatusFlow.
     */
    private val connectivityStatus = MutableStateFlow<Boolean>(true)
    override fun startDataCollection() {
        privateServices.controllerService.start()
    }

    override fun initializeLogSender() {
        val logSender = privateServices.logSender
        val interval = 1.toDuration(DurationUnit.HOURS)
        // A stored job means a sender was already launched, so repeated calls do not start a
        // second periodic loop.
        if (logSender.job.ref.get() != null) {
            return
        }
        // The job runs on the log sender's own scope and sends once per hour. Its reference is
        // stored so the guard above can see it.
        val job = logSender.scope.launch { logSender.sendPeriodically(interval) }
        logSender.job.ref.set(job)
    }

    /**
     * Holds the SessionKey of the default session. It stays null until defaultSession or
     * defaultSessionWithId picks one.
     */
    private val currentSession = ScanCache<SessionKey?>(null)

    /**
     * Starts false. The shown code only ever sets it to true, in enableConnectionStatusFlow.
     */
    private val connectionStatusFlowEnabled = ScanCache<Boolean?>(false)

    init {
        // For example "xpoint-sdk-native/5.5.0 <osName>/<Android release>". updateUserAgent later
        // replaces it.
        val userAgent =
            "xpoint-sdk-native/5.5.0 ${services.settings.osName}/${Build.VERSION.RELEASE}"

        // Splitting "5.5.0" on "+" or "-" yields ["5.5.0"]. The first piece plus the suffix gives
        // "5.5.0.11785", which is used only in the debug log below. split always returns at least
        // one element, so firstOrNull is never null here.
        val version: String = ("5.5.0".split("+", "-")
            .firstOrNull() + ".11785")

        logger.d {
            "-->> new SDK instance ($version)"
        }

        logger.d { "Current timestamp: ${System.currentTimeMillis()} ${ZoneId.systemDefault()}" }

        // React to network changes only once they have settled for three seconds
        privateServices.networkChanges
            .debounce(3.toDuration(DurationUnit.SECONDS))
            .onEach(ActionDispatchRef(this, 1))
            .launchIn(privateServices.scope)

        val retryQueue = privateServices.retryQueue
        // The retry queue is flushed once at start-up without waiting, and again in
        // onNetworkChange.
        retryQueue.scope.launch { retryQueue.flush() }

        services.apiClient.userAgent.ref.set(userAgent)
    }

    override fun updateUserAgent(userAgent: String) {
        // The string is rebuilt from scratch on each call, with a web prefix instead of the native
        // one, so earlier caller text does not pile up.
        services.apiClient.userAgent.ref.set("xpoint-sdk-web/5.5.0 ${services.settings.osName}/${Build.VERSION.RELEASE} $userAgent")
    }

    override fun connectionStatusCallback(callback: (Boolean) -> Unit) {
        // Only one callback is stored, so a later call replaces the earlier one.
        privateServices.connectionState.callbackRef.ref.set(callback)
    }

    /**
     * Each of these getters reads the state repository on every access rather than caching a flow.
     */
    val sdkStateFlow get() = privateServices.stateRepository.sdkState
    val checkResultFlow get() = privateServices.stateRepository.checkResult
    val checkResultPairFlow get() = privateServices.stateRepository.checkResultPair
    val infoFlow get() = privateServices.stateRepository.info

    open fun enableConnectionStatusFlow() {
        connectionStatusFlowEnabled.ref.set(true)
    }

    /**
     * The delegate exposes the same MutableStateFlow, so callers see every value emitted in
     * onNetworkChange.
     */
    val connectivityStatusFlow by ::connectivityStatus

    override fun loggingCallback(minSeverity: Severity, callback: ((String) -> Unit)) {
        // This replaces all existing loggers with a single sink for the callback, and the minimum
        // severity applies to it.
        val loggers = listOf(SinkLogger(callback))
        CompositeLoggers.writer.minLevel.set(minSeverity)
        CompositeLoggers.writer.loggers.set(loggers)
    }

    override fun isClientKeyValid(clientKey: String): Boolean {
        return runBlockingRespectCoroutineException {
            runBlocking {
                services.isClientKeyValid(clientKey)
            }
        }
    }

    /**
     * Unlike isClientKeyValid, there is no wrapper here, so whatever services.isClientKeyValid
     * throws is rethrown by runBlocking to the caller.
     */
    open fun isClientKeyValidUnsafe(clientKey: String): Boolean {
        return runBlocking {
            services.isClientKeyValid(clientKey)
        }
    }

    internal fun onNetworkChange(isDefaultChanged: Boolean) {
        logger.d("Network Watch: configuration change detected $isDefaultChanged")

        // The flag is a Boolean?, so the flag only passes when it is exactly true.
        if (connectionStatusFlowEnabled.ref.get() == true) {
            connectivityStatus.tryEmit(isDefaultChanged)
        }
        // A false value only updates the flow above. The retry flush and the per-session work run
        // only when the default network changed.
        if (!isDefaultChanged) return
        val retryQueue = privateServices.retryQueue
        retryQueue.scope.launch { retryQueue.flush() }

        privateServices.sessionManager.getSessions().forEach { session ->
            val modernMode =
                session.configuration()?.getBoolean("use-modern-processor") ?: false
            if (!modernMode) {
                // Sessions that are not modern are refreshed through traffic monitoring. Modern
                // sessions skip this step.
                privateServices.trafficMonitoring.refreshSession(session, true)
            }
            if (services.settings.traceRouteEnabled) {
                if (!modernMode) {
                    // A zero delay asks for the trace-route action to run as soon as the scheduler
                    // allows, tied to this session.
                    privateServices.trafficMonitoring.schedule(
                        "sendTraceRoute",
                        0.toDuration(DurationUnit.MINUTES),
                        session,
                        ActionDispatchRef(services.environment.deviceDataCollector),
                    )
                } else {
                    // Modern sessions trace through the check processor manager rather than the
                    // scheduler.
                    privateServices.checkProcessorManager.startTrace(session)
                }
            }
        }
    }

    override fun defaultSession(clientKey: String, userId: String): XpointSdkApi.Session {
        return defaultSession(clientKey, userId, null)
    }

    override fun defaultSession(
        clientKey: String,
        userId: String,
        clientBrand: String?,
    ): XpointSdkApi.Session {
        // The new handle becomes the default session before it is returned.
        return session(clientKey, userId, clientBrand).also { currentSession -> setCurrentSession(currentSession) }
    }

    override fun defaultSessionWithId(
        clientKey: String,
        userId: String,
        sessionId: String,
    ): XpointSdkApi.Session {
        return defaultSessionWithId(clientKey, userId, sessionId, null)
    }

    override fun defaultSessionWithId(
        clientKey: String,
        userId: String,
        sessionId: String,
        clientBrand: String?,
    ): XpointSdkApi.Session {

        return externalSession(clientKey, userId, sessionId, clientBrand).also { currentSession -> setCurrentSession(currentSession) }
    }

    open fun externalSession(
        clientKey: String,
        userId: String,
        externalSessionId: String,
        clientBrand: String?,
    ): XpointSdkExtendedApi.Session {
        return toExtendedSession(clientKey, userId, externalSessionId, clientBrand)
    }

    open fun sessionById(
        sessionId: String,
    ): XpointSdkExtendedApi.Session? {
        // The lookup runs on a snapshot of the map, so an unknown id gives null. The handle is
        // rebuilt from the stored session's own key.
        val session = privateServices.sessionManager.sessionMap.snapshot()[sessionId] ?: return null
        return toExtendedSession(session.sessionKey)
    }

    open fun session(
        clientKey: String,
        userId: String,
    ): XpointSdkExtendedApi.Session {
        return toExtendedSession(clientKey, userId, null, null)
    }

    open fun session(
        clientKey: String,
        userId: String,
        clientBrand: String?,
    ): XpointSdkExtendedApi.Session {
        return toExtendedSession(clientKey, userId, null, clientBrand)
    }

    open fun externalSession(
        clientKey: String,
        userId: String,
        externalSessionId: String,
    ): XpointSdkExtendedApi.Session {
        return toExtendedSession(clientKey, userId, externalSessionId, null)
    }

    open fun activeSessions(): List<XpointSdkExtendedApi.Session> {
        // Every call wraps each live session in a new ManagedSession, so the handles differ
        // between calls while their keys match.
        return privateServices.sessionManager.getSessions().map { toExtendedSession(it.sessionKey) }
    }

    override fun defaultSession(): XpointSdkApi.Session? {
        // The handle is rebuilt from the stored key, and the result is null until a default
        // session has been set.
        return currentSession.ref.get()?.let { toExtendedSession(it) }
    }

    private fun setCurrentSession(session: XpointSdkExtendedApi.Session) {
        // The manager's own key: one rebuilt from the handle would hold the generated id
        val sessionKey = (session as AbstractSdkSession).key
        // Choosing the same key again does nothing, so the current default session's checker keeps
        // running.
        val existing = currentSession.ref.get()
        if (sessionKey != existing) {
            // The periodic checks of the previous default session are no longer needed
            if (existing != null) {
                (toExtendedSession(existing).periodicChecker() as WageringPeriodicChecker).session.stop()
            }
            currentSession.ref.set(sessionKey)
        }
    }

    open fun stop() {
        // This stops every managed session but leaves currentSession as it is.
        privateServices.sessionManager.getSessions().forEach { it.stop() }
    }

    fun toExtendedSession(
        clientKey: String,
        userId: String,
        externalSessionId: String?,
        brand: String?
    ): ManagedSession {
        // A null or empty brand gives none (null); any other value is used as the client
        // brand.
        val clientBrand = brand?.takeUnless { it.isEmpty() }
        // The client key is split into the client part and an environment type, and both go into
        // the key.
        val (client, environmentType) = EnvironmentType.splitKey(clientKey)
        return toExtendedSession(
            SessionKey(client, userId, externalSessionId, clientBrand, environmentType, null)
        )
    }

    fun toExtendedSession(key: SessionKey): ManagedSession {
        // The component is read on every call. All of the session's collaborators come from that
        // one component, so they stay consistent with one another.
        val component = privateServices.serviceHolder.component
        return ManagedSession(
            key,
            component,
            component.checkRunner,
            component.clientConfigService,
            component.stateRepository,
            component.environment,
            component.sessionManager,
        )
    }
}
