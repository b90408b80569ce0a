/*
 * Looks up the jurisdiction areas for a raw key in one suspending call. It splits the key and
 * loads the client config. It then tries to get a current location, either by timed synchronous
 * GPS collection or by requesting updates and waiting. Failures other than cancellation are only
 * logged, so the lookup goes on. The newest stored GPS item is sent in a jurisdiction-area
 * request, and the response is mapped to API area types.
 */
package tech.solnovia.sdk

import app.sync.CheckEnvironment
import app.sync.EnvironmentType
import app.sync.MetricsRecorder
import app.sync.WallClock
import hashing.HashHelper
import location.LocationHelper
import tech.solnovia.dto.CheckRequestType
import dto.ClientInfo
import dto.GpsItem
import dto.JurisdictionAreaRequest
import dto.MetricType
import dto.SystemInfo
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CancellationException
import util.SdkHelpers

internal class JurisdictionAreaLoader(
    private val rawKey: String,
    private val owner: JurisdictionRepository,
    private val clientVersion: String,
    private val requestId: String
) {

    suspend fun run(): XpointSdkApi.JurisdictionAreas {
        // The first part is used as the config key and the session id, and the second supplies the
        // routing and fallback URLs.
        val clientKey = EnvironmentType.splitKey(rawKey)
        val config = owner.clientConfigService.loadConfig(
            clientKey.first,
            clientKey.second.routingUrl
        )
        val isAndroid =
            (owner.services as CheckEnvironment).environment.platform == "ANDROID"
        // A missing config or flag counts as false, so synchronous collection needs both the flag
        // and the Android platform.
        val syncGpsEnabled = config?.getBoolean("sync-gps-collection") ?: false
        val gpsEnabled = syncGpsEnabled && isAndroid
        try {
            owner.eventHandler.prepare()
            val environment = (owner.services as CheckEnvironment).environment
            val timeout = 10.seconds
            val metricsRecorder = MetricsRecorder(WallClock.instance)
            val gpsSetting = SdkHelpers.collectorOptions(config)
            val permissions = environment.permissions
            val locationHelper = environment.locationHelper
            // Both location permissions and enabled location services are needed; otherwise an
            // error is reported and nothing is collected.
            if (permissions.hasPermissions(
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"
                ) && LocationHelper.isLocationEnabled(environment.context)
            ) {
                // When tracking is already running or synchronous collection is off, the code
                // requests updates and waits instead.
                if (gpsEnabled && !locationHelper.isTracking.get()) {
                    // Synchronous GPS collection, timed as a metric
                    metricsRecorder.measure(MetricType.GPS_COLLECTION_TIME) {
                        environment.collectGpsSync(gpsSetting)
                    }
                } else {
                    locationHelper.requestLocationUpdates()
                    // The wait is given the 10-second timeout and the collector options from the
                    // config.
                    environment.awaitLocation(timeout, gpsSetting)
                }
            } else {
                environment.signalCollector.report(
                    emptyMap(),
                    errors = listOf("User disallowed to collect such type of device data")
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the generic catch below does not swallow coroutine
            // cancellation.
            throw e
        } catch (e: Exception) {
            // The request below is still sent, using whatever the GPS store already holds.
            JurisdictionRepository.logger.e("Actualization failed", e)
        }
        val currentLocation =
            (owner.services as CheckEnvironment).environment.signalCollector.gpsStore.itemsSince(0L)?.maxByOrNull {
                it.timestamp
            }
        // Without a config the environment's fallback host is asked
        val jaStand = config?.resolveJaStand(15.minutes) ?: clientKey.second.fallbackUrl
        // The same id is sent as request id and as previous request id
        val requestUuid = HashHelper.newId()
        // The first ClientInfo id is a new id apart from requestUuid, and the user is the fixed
        // value "no_user".
        val response = (owner.services as CheckEnvironment).xpointApi.getJurisdictionArea(
            sessionId = clientKey.first,
            request = JurisdictionAreaRequest(
                ClientInfo(
                    HashHelper.newId(),
                    requestUuid,
                    "no_user",
                    (owner.services as CheckEnvironment).environment.clock(),
                    SystemInfo(
                        (owner.services as CheckEnvironment).environment.platform,
                        clientVersion
                    ),
                    (owner.services as CheckEnvironment).environment.deviceInfo(),
                    requestId,
                    null,
                    CheckRequestType.JURISDICTION_AREA,
                    initialRequestId = requestUuid
                ),
                gpsItems = listOfNotNull(currentLocation as GpsItem?)
            ),
            jaStand = jaStand,
            routingUrl = clientKey.second
        )
        // A missing preferable area stays null, and the candidates keep the response's order.
        return XpointSdkApi.JurisdictionAreas(
            preferableArea = response.preferableArea?.let {
                XpointSdkApi.JurisdictionArea(
                    it.id,
                    it.name
                )
            },
            candidateAreas = response.candidateAreas.map {
                XpointSdkApi.JurisdictionArea(
                    it.id,
                    it.name
                )
            }
        )
    }
}
