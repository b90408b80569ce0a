package app.sync

import kotlinx.serialization.Serializable

/** The environment a client key belongs to, told by the key's prefix. */
@Serializable
enum class EnvironmentType(val prefix: String) {
    PRODUCTION("");

    companion object {
        /** Splits "<prefix><key>" into (key, environment); a key with no known prefix is PRODUCTION's. */
        fun splitKey(key: String): Pair<String, EnvironmentType> {
            val env = entries.filter { it.prefix.isNotEmpty() && key.startsWith(it.prefix) }
                .maxByOrNull { it.prefix.length } ?: PRODUCTION
            return key.removePrefix(env.prefix) to env
        }
    }
}
