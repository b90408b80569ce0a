package app.sync

import android.content.Context
import android.content.Intent
import devicedata.AndroidEnvironment
import devicedata.WifiCollector
import location.LocationSource
import java.util.concurrent.atomic.AtomicReference

/**
 * The platform side of the SDK: settings, the server client and the device environment.
 */
open class CheckEnvironment(
    val settings: SdkSettings,
    val apiClient: ApiClient,
    val environment: CheckConfig,
    val context: Context,
    override val clock: WallClock,
) : Services {
    val xpointApi: ApiClient get() = apiClient
    val config = ClientConfigService(apiClient)

    // The device side of data collection, held by the device environment
    val locationProvider: LocationSource get() = environment.locationHelper
    val wifiInfoCapturer: WifiCollector get() = environment.wifiCollector
    val androidEnvironment: AndroidEnvironment get() = environment.androidEnvironment
    val deviceDataCollector: DeviceDataCollector get() = environment.deviceDataCollector

    /** The stand host for a key, as its client's config gives it. */
    suspend fun host(clientKey: String): String {
        val (key, env) = EnvironmentType.splitKey(clientKey)
        return config.submit(key, env.id, env)
    }

    suspend fun isClientKeyValid(clientKey: String): Boolean {
        val (key, env) = EnvironmentType.splitKey(clientKey)
        return apiClient.isClientKeyValid(key, env)
    }

    companion object {
        val cachedClient = AtomicReference<CheckEnvironment?>(null)
        // A location intent that came before the client existed
        val cachedSession = AtomicReference<Intent?>(null)
    }
}
