/*
 * Looks up feature values by name and probes candidate endpoints through an injected requester.
 * The string, boolean and int getters read a feature's first value, preferring the name with
 * namePrefix prepended, while the list getters read all values. The resolve methods pass a
 * feature's list to tryEndpoints, which shares a cache of per-endpoint results. They fall back
 * from a specific list to the stand list, and then to the environment's fallback URL.
 */
package app.sync

import app.storage.AtomicMapState
import kotlin.time.Duration
import kotlinx.serialization.json.JsonNull

class FeatureConfig(
    private val region: String,
    private val features: Map<String, Feature>,
    private val requester: suspend (region: String, host: String) -> Boolean,
    private val clock: () -> Long,
    private val environment: EnvironmentType,
    private val namePrefix: String,
) {

    /**
     * Maps each endpoint string to whether the requester accepted it and the clock reading when
     * that was checked.
     */
    private val cache = AtomicMapState<String, Pair<Boolean, Long>>()

    suspend fun resolveStand(timeout: Duration): String {
        // The non-null assertion throws if no stand feature exists.
        return tryEndpoints(getList("stand")!!, timeout) ?: environment.fallbackUrl
    }

    suspend fun resolveJaStand(timeout: Duration): String {
        return tryEndpoints(getList("ja-stand"), timeout) ?: resolveStand(timeout)
    }

    suspend fun resolveStandFor(region: String?, timeout: Duration): String {
        return tryEndpoints(getList("stand-$region"), timeout) ?: resolveStand(timeout)
    }

    // Returns the first endpoint the requester accepts; results are cached for the given timeout.
    suspend fun tryEndpoints(endpoints: List<String>?, timeout: Duration): String? {
        if (endpoints == null) return null

        for (endpoint in endpoints) {
            val cached = cache.getEntry(endpoint)

            val host =
                if (endpoint.startsWith("http://")) endpoint else "https://$endpoint.service.example"

            // Failed results are cached too; with a 5000 ms timeout, an entry stored at clock 1000
            // is reused until the clock reaches 6000.
            val success =
                if (cached != null && clock() - cached.second < timeout.inWholeMilliseconds) {
                    cached.first
                } else {
                    requester(region, host).also { ok ->
                        cache.putEntry(endpoint, ok to clock())
                    }
                }

            if (success) return host
        }
        return null
    }

    fun getBoolean(
        name: String,
    ): Boolean? = when (getString(name)) {
        "true" -> true
        "false" -> false
        else -> null
    }

    fun getNextEntry(name: String, prev: String): String? {
        val list = getList(name) ?: return null
        // For list [a, b, c], prev b gives c, while c or a value not in the list gives null.
        val index = list.indexOf(prev)
        return if (index != -1 && index + 1 < list.size) list[index + 1] else null
    }

    fun getList(name: String): List<String>? {
        val feature = features[name] ?: return null
        return feature.values.map { it.content }
    }

    // The prefixed feature takes precedence over the plain one.
    fun getString(name: String): String? {
        // A JsonNull first value is skipped, so the lookup falls through to the plain name.
        return features["$namePrefix-$name"]?.values?.firstOrNull()?.takeIf { it !is JsonNull }?.content
            ?: features[name]?.values?.firstOrNull()?.takeIf { it !is JsonNull }?.content
    }

    fun getInt(name: String): Int? = getString(name)?.toIntOrNull()

    fun hosts(): List<String> = getList("stand").orEmpty()

    companion object {
        val DEFAULT: FeatureConfig = FeatureConfig(
            region = "",
            features = emptyMap(),
            requester = { _, _ -> true },
            clock = ::systemMonotonicClockMillis,
            environment = EnvironmentType.PRODUCTION,
            namePrefix = "void",
        )
    }
}
