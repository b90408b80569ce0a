package app.sync

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import dto.DeviceInfo
import dto.DeviceItem
import dto.GpsItem
import dto.MetricType
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import tech.solnovia.sdk.CheckSession

/**
 * The device environment: what the platform is and the data a check sends about the device.
 * (Also named Environment and DataCollector.)
 */
class CheckConfig(
    val context: Context,
    private val deviceId: () -> String,
    val appVersion: String = "5.5.0",
) {
    val platform = "ANDROID"
    val isDesktopPlatform = false
    // The app's foreground state, set by the lifecycle callbacks
    val foreground = MutableStateFlow(true)
    // The send time of the device data is kept under this type
    val dataType = DataCollectionErrorType.DEVICEINFO
    val counterType = MetricType.TIME_TO_FIRST_CHECK

    /** The device id. */
    fun clock(): String = deviceId()

    fun deviceInfo(): DeviceInfo = Companion.deviceInfo()

    fun deviceItem(): DeviceItem {
        val metrics = context.resources.displayMetrics
        return DeviceItem(
            adId = "",
            appPackage = context.packageName,
            appVersion = appVersion,
            osVersion = Build.VERSION.RELEASE ?: "",
            fingerprint = Build.FINGERPRINT ?: "",
            brand = Build.BRAND ?: "",
            lang = Locale.getDefault().toLanguageTag(),
            limitAdTracking = true,
            model = Build.MODEL ?: "",
            resolution = "${metrics.widthPixels}x${metrics.heightPixels}",
            sdkVersion = "5.5.0",
            timeOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000,
            timestamp = System.currentTimeMillis(),
            apiLevel = Build.VERSION.SDK_INT,
        )
    }

    // Device data collection proper is done by the collectors; until they join, the newest fix
    // each location provider holds is what a check sends.
    fun gpsItems(): Set<GpsItem> {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return emptySet()
        return manager.allProviders.mapNotNull { provider ->
            runCatching { manager.getLastKnownLocation(provider) }.getOrNull()?.toGpsItem()
        }.toSet()
    }

    private fun Location.toGpsItem() = GpsItem(
        adId = "",
        latitudeE6 = (latitude * 1e6).roundToInt(),
        longitudeE6 = (longitude * 1e6).roundToInt(),
        accuracy = if (hasAccuracy()) accuracy else null,
        provider = provider.orEmpty(),
        timestamp = time,
    )

    // Collecting and sending device data is the collectors' work (device data area); these are
    // the calls the check loops make into it.
    suspend fun collect(scope: CoroutineScope, session: CheckSession, dataNeverSent: Boolean, deviceDataNeverSent: Boolean) {
    }

    suspend fun updateCoordinates(
        force: Boolean,
        pollingInterval: Duration,
        throttleTime: Duration,
        multiply: CollectorOptions,
        collectionSettings: CollectorOptions,
        coarse: Boolean,
    ) {
    }

    suspend fun sendIfDue(pollingInterval: Duration, force: Boolean, sendForced: Boolean, throttle: Duration, collectionSettings: CollectorOptions) {
    }

    companion object {
        fun deviceInfo(): DeviceInfo =
            DeviceInfo(Build.BRAND ?: "", Build.MODEL ?: "", Build.VERSION.RELEASE ?: "", Build.VERSION.SDK_INT)
    }
}
