package tech.solnovia.sdk

import app.sync.EnvironmentType

/**
 * The backticked name holds a '$', so Kotlin code must quote it to refer to it.
 */
interface `XpointSdkExtendedApi$Session` : XpointSdkApi.Session {
    fun additionalGps(latitude: Double, longitude: Double, accuracy: Double, timestamp: Long)
    /**
     * Returns the base Session type, so chaining another extended call needs a cast.
     */
    fun userAgent(userAgent: String): XpointSdkApi.Session
    fun webVersion(webVersion: String): XpointSdkApi.Session
    fun environment(): EnvironmentType
    fun host(): String
}
