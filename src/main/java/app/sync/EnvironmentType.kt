package app.sync

import kotlinx.serialization.Serializable

/**
 * The server environment a client key belongs to. A public client key is [prefix] + the bare key;
 * [id] names the environment to the server.
 */
@Serializable
enum class EnvironmentType(val prefix: String, val id: String) {
    PRODUCTION("", "production"),
    STAGING("staging_", "staging");

    // Every environment is served at the one configured address; the server tells them apart by id.
    val routingUrl: String get() = serverUrl
    val configUrl: String get() = routingUrl
    val fallbackUrl: String get() = serverUrl

    // The stand prefix used when the config offers no other.
    val defaultPrefix: String get() = id

    companion object {
        /**
         * The server's base URL, from the system property `sdk.server.url` unless set here; the
         * tests and the start point it at the stand-in server on this machine.
         */
        var serverUrl: String
            get() = configuredUrl ?: System.getProperty("sdk.server.url")
                ?: error("No server address: set sdk.server.url")
            set(value) {
                configuredUrl = value
            }

        @Volatile
        private var configuredUrl: String? = null

        /**
         * Splits "<prefix><key>" into the bare key and its environment; a key with no known
         * prefix is PRODUCTION's, whose prefix is empty.
         */
        fun splitKey(key: String): Pair<String, EnvironmentType> {
            val env = entries.filter { it.prefix.isNotEmpty() && key.startsWith(it.prefix) }
                .maxByOrNull { it.prefix.length } ?: PRODUCTION
            return key.removePrefix(env.prefix) to env
        }
    }
}
