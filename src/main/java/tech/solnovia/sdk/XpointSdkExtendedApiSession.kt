/*
 * Extends the base Session with extra inputs (a GPS fix, user agent, web version) and read access
 * to its environment and nullable host.
 */
package tech.solnovia.sdk

import app.sync.EnvironmentType

interface XpointSdkExtendedApi {
    interface Session : XpointSdkApi.Session {
        fun additionalGps(latitude: Double, longitude: Double, accuracy: Double, timestamp: Long)
        /**
         * Returns the base Session type, so chaining past this call loses the extended methods.
         */
        fun userAgent(userAgent: String?): XpointSdkApi.Session
        fun webVersion(webVersion: String?): XpointSdkApi.Session
        fun environment(): EnvironmentType
        fun host(): String?
    }
}
