/*
 * Every member looks up the session's state through the session manager by key on each call, so
 * getters and setters act on whatever state the manager holds at that moment. Setters write into
 * the state's references and return this so calls can be chained. SessionChecker runs one blocking
 * check: it sets the listener, chooses the request type, loads the config and host if they are
 * absent, collects GPS, then takes the first-check path or the regular checker path.
 */
package tech.solnovia.sdk

import app.sync.CheckEnvironment
import app.sync.Checker
import app.sync.EnvironmentType
import app.sync.Services
import app.sync.StateRepository
import app.sync.ClientConfigService
import app.sync.fetchMetricsCoroutine
import devicedata.LogHolder
import dto.GpsItem
import dto.JurisdictionArea
import kotlin.math.roundToInt
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlin.time.Duration.Companion.seconds
import tech.solnovia.dto.CheckRequestType

abstract class AbstractSdkSession(
    val key: SessionKey,
    internal val checker: Checker,
    private val clientConfigService: ClientConfigService,
    private val listener: StateRepository,
    private val services: Services,
    private val sessionManager: SessionManager
) : XpointSdkExtendedApi.Session {

    companion object {
        private val log = LogHolder()
    }

    /**
     * The state is looked up on each call instead of being stored, so a session replaced in the
     * manager is seen by the next call.
     */
    internal fun sessionState(): CheckSession = sessionManager.sessionFor(key)

    /**
     * Each call returns a new checker with lite left false.
     */
    override fun checker(): XpointSdkApi.Checker {
        return SessionChecker()
    }

    override fun clientBrand(): String? {
        return sessionState().config.clientBrand
    }

    override fun clientKey(): String {
        // The environment's prefix goes in front of the stored client key.
        return sessionState().config.environmentType.prefix + sessionState().config.clientKey
    }

    override fun deleteSession() {
        sessionManager.removeSession(sessionState())
    }

    override fun environment(): EnvironmentType {
        return sessionState().config.environmentType
    }

    override fun customData(): String {
        return sessionState().customData()
    }

    override fun sessionId(): String {
        return sessionState().checkUuid
    }

    override fun host(): String? {
        val session = sessionState()
        // Reading serviceId may throw; runCatching turns any failure into null.
        return runCatching { session.serviceId }.getOrNull()
    }

    override fun jurisdictionArea(): XpointSdkApi.JurisdictionArea? {
        val jurisdictionArea = sessionState().jurisdictionArea()
        if (jurisdictionArea != null) {
            return XpointSdkApi.JurisdictionArea(jurisdictionArea.id, jurisdictionArea.name)
        }

        return null
    }

    override fun additionalGps(
        latitude: Double,
        longitude: Double,
        accuracy: Double,
        timestamp: Long
    ) {
        val session = sessionState()
        // Coordinates are kept as integer millionths of a degree, rounded: a latitude of
        // 12.3456789 gives 12345678.9, stored as 12345679.
        val gpsItem = GpsItem(
            adId = "",
            latitudeE6 = (latitude * 1e6).roundToInt(),
            longitudeE6 = (1e6 * longitude).roundToInt(),
            accuracy = accuracy.toFloat(),
            collectionType = "external",
            timestamp = timestamp
        )
        val extras = session.extras
        // The current value plus gpsItem replaces the stored value; the read and the write are two
        // separate calls.
        extras.ref.set(extras.ref.get() + gpsItem)
    }

    override fun userAgent(userAgent: String?): XpointSdkApi.Session {
        val session = sessionState()
        // A null agent appends nothing, so the stored value then ends in a space after the OS
        // version.
        session.userAgent.ref.set("acme-client/5.5.0 ${session.platform}/${session.osVersion} " + (userAgent ?: ""))
        return this
    }

    override fun userId(): String {
        return sessionState().config.userId
    }

    override fun customData(data: String?): XpointSdkApi.Session {
        // This setter writes the session's requestId reference, and a null is stored as given.
        sessionState().requestId.ref.set(data)
        return this
    }

    override fun jurisdictionArea(jurisdictionArea: XpointSdkApi.JurisdictionArea?): XpointSdkApi.Session {
        // A null area passes null on to updateJurisdictionArea.
        val area = jurisdictionArea?.let {
            JurisdictionArea(
                it.id,
                it.name,
            )
        }
        sessionState().updateJurisdictionArea(area)
        return this
    }

    override fun webVersion(version: String?): XpointSdkApi.Session {
        sessionState().webVersion.ref.set(version)
        return this
    }

    /**
     * One check now; a forced or lite check is a FORCE check (LITE licence).
     */
    inner class SessionChecker(private val lite: Boolean = false) : XpointSdkApi.Checker {
        /**
         * The no-argument form runs a non-forced check.
         */
        override fun check(): CheckResult = check(false)

        /**
         * runBlocking holds the calling thread until the whole check has finished, including any
         * config fetch and GPS collection.
         */
        override fun check(force: Boolean): CheckResult = runBlocking {
            val state = sessionState()
            // As a periodic check does, the result reaches the SDK's result flows
            state.setProgressListener(listener)
            // Either force or lite selects FORCE; otherwise the session state chooses the type.
            val type = if (force || lite) CheckRequestType.FORCE else state.checkType()
            val key = state.sessionKey
            // The config is fetched only when the session has none, then stored so later checks
            // reuse it.
            val config = state.configuration() ?: clientConfigService
                .fetchConfig(key.clientKey, key.environmentType.configUrl, key.environmentType, state.metrics)
                .also { state.setConfig(it) }
            // The host is resolved only while it is empty, from the current area id or null, with
            // a 30-second argument.
            if (state.host.ref.get() == null) {
                state.host.ref.set(config.resolveStandFor(state.jurisdictionArea()?.id, 30.seconds))
            }
            try {
                // A check sends the GPS store's rows: a current fix goes there first
                (services as CheckEnvironment).environment.collectGpsSync(state.collectionSettings)
                if (type.isFirstCheck) {
                    // A first check on its own is timed, and its metrics go out with the pending ones
                    coroutineScope { fetchMetricsCoroutine(state, checker, this) }
                    state.checkResult(true, true)
                } else {
                    checker.check(state, type, false) {}
                }
            } catch (e: Exception) {
                // The failure is the session's result now
                state.checkResult(true, true)
            }
        }
    }
}
