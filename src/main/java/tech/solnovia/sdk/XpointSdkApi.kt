/*
 * Declares the SDK's public contract, in which the top-level API returns Session objects for a
 * client key and user. Each Session supplies Checker instances and a PeriodicChecker. Serializable
 * jurisdiction area types are used both by the Session setters and by the area lookups keyed on a
 * client key. The Session setters return a Session, so calls can be chained.
 */
package tech.solnovia.sdk

import kotlinx.serialization.Serializable
import co.touchlab.kermit.Severity

interface XpointSdkApi {

    interface Session {
        fun clientKey(): String
        fun sessionId(): String
        fun userId(): String
        fun clientBrand(): String?
        fun customData(): String?
        fun customData(customData: String?): Session
        fun jurisdictionArea(): JurisdictionArea?
        fun jurisdictionArea(area: JurisdictionArea?): Session
        fun checker(): Checker

        fun periodicChecker(): PeriodicChecker

        fun checkerLite(): Checker

        fun deleteSession()
    }

    @Serializable
    data class JurisdictionAreas (val preferableArea: JurisdictionArea?, val candidateAreas: List<JurisdictionArea>)

    @Serializable
    data class JurisdictionArea (val id: String, val name: String)

    interface PeriodicChecker {
        fun isActive(): Boolean

        fun start(onCheckResult: (CheckResult) -> Unit)

        /**
         * Two-callback overload, with one callback for when a check is scheduled and one receiving
         * the result when it completes.
         */
        fun start(onCheckScheduled: () -> Unit, onCheckCompleted: (CheckResult) -> Unit)

        fun resultCallback(onCheckResult: (CheckResult) -> Unit)

        fun stop(): Unit

        fun lastResult(): CheckResult?

        fun timeout(timeoutInMillis: Long): PeriodicChecker
    }

    interface Checker {
        fun check(): CheckResult
        fun check(force: Boolean): CheckResult
    }

    fun initializeLogSender()

    fun startDataCollection()

    /**
     * Nullable, unlike the overloads taking clientKey and userId, whose non-null return type means
     * they always yield a Session.
     */
    fun defaultSession(): Session?

    fun defaultSession(clientKey: String, userId: String): Session

    fun defaultSession(clientKey: String, userId: String, clientBrand: String?): Session

    /**
     * defaultSessionWithId returns the session with specified [sessionId]
     */
    fun defaultSessionWithId(clientKey: String, userId: String, sessionId: String): Session

    /**
     * defaultSessionWithId returns the session with specified [sessionId]
     */
    fun defaultSessionWithId(clientKey: String, userId: String, sessionId: String, clientBrand: String?): Session

    /**
     * available JurisdictionAreas.
     */
    fun availableJurisdictionAreas(clientKey: String): List<JurisdictionArea>?

    /**
     * available JurisdictionAreas.
     */
    fun availableJurisdictionAreas(clientKey: String, clientBrand: String?): List<JurisdictionArea>?

    /**
     * preferable and candidate JurisdictionAreas.
     */
    fun suitableJurisdictionArea(clientKey: String, clientBrand: String?): JurisdictionAreas?

    fun isClientKeyValid(clientKey: String): Boolean

    /**
     * defined host URL for clientKey
     */
    fun host(clientKey: String): String

    fun deviceId(): String

    fun version(): String

    /**
     * log level for passed callback
     * @param minSeverity - log level
     * @param callback - execution callback
     */
    fun loggingCallback(minSeverity: Severity, callback: (String) -> Unit)

    fun connectionStatusCallback(callback: (connected: Boolean) -> Unit)

    fun updateUserAgent(userAgent: String)
}
