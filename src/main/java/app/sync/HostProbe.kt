package app.sync

import kotlin.time.Duration.Companion.minutes
import tech.solnovia.sdk.XpointSdkImpl

/**
 * Parses the key, then either submits it (modes 0 and 1) or resolves it.
 * Resolving returns "no host" on any error.
 */
internal class HostProbe(
    private val mode: Int,
    private val featureId: String,
    private val sdk: XpointSdkImpl,
) {
    suspend operator fun invoke(): String {
        return when (mode) {
            // Modes 0 and 1 submit. Every other value, including negatives, resolves.
            0, 1 -> testSubmit()
            else -> testResolve()
        }
    }

    private suspend fun testSubmit(): String {
        val (key, env) = EnvironmentType.splitKey(featureId)
        // Parse and submit errors reach the caller, unlike in resolve.
        val clientConfigService = sdk.privateServices.resolver.value
        return clientConfigService.submit(key, env.id, env)
    }

    private suspend fun testResolve(): String = try {
        val (key, env) = EnvironmentType.splitKey(featureId)
        sdk.privateServices.resolver.value.resolve(key, env.id, env)
            .resolveStandFor(null, 1.minutes)
    } catch (e: Throwable) {
        "no host"
    }
}
