package app.sync

import kotlin.time.Duration.Companion.minutes

/**
 * The one config service: it loads a client's
 * features from the server and gives them as a [FeatureConfig].
 */
class ClientConfigService(val api: ApiClient) {

    suspend fun fetchConfig(clientId: String, configUrl: String, env: EnvironmentType, metrics: MetricsRecorder): FeatureConfig {
        val features = api.fetchConfig(clientId, configUrl, env).map { (name, values) -> Feature(name, values) }
        return FeatureConfig(
            region = clientId,
            features = features.associateBy { it.name },
            requester = { _, host -> api.probe(host) },
            clock = ::systemMonotonicClockMillis,
            environment = env,
            namePrefix = "android",
        )
    }

    /** The config at [endpoint] for the client [token] (EventSender's order). */
    suspend fun fetchConfig(endpoint: String, token: String, env: EnvironmentType): FeatureConfig =
        fetchConfig(token, endpoint, env, MetricsRecorder(WallClock.instance))

    suspend fun loadConfig(clientId: String, routingUrl: String): FeatureConfig? {
        val env = EnvironmentType.entries.firstOrNull { it.routingUrl == routingUrl } ?: return null
        return runCatching { resolve(clientId, env.id, env) }.getOrNull()
    }

    suspend fun resolve(clientKey: String, envId: String, env: EnvironmentType): FeatureConfig =
        fetchConfig(clientKey, env.routingUrl, env, MetricsRecorder(WallClock.instance))

    /** The stand host the client's config leads to. */
    suspend fun submit(clientKey: String, envId: String, env: EnvironmentType): String =
        resolve(clientKey, envId, env).resolveStand(1.minutes)
}
