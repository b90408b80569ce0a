package app.sync

import android.content.Context
import android.location.Location
import android.os.Build
import devicedata.AndroidEnvironment
import devicedata.DeviceCollector
import devicedata.DeviceRows
import devicedata.WifiCollector
import devicedata.collectAaid
import devicedata.collectLocation
import dto.DeviceInfo
import dto.DeviceItem
import dto.GpsItem
import dto.MetricType
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import location.LocationHelper
import kotlinx.coroutines.flow.MutableStateFlow
import tech.solnovia.sdk.CheckSender
import tech.solnovia.sdk.CheckSession

/**
 * The device environment: what the platform is and the data a check sends about the device.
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

    // Data collection: the stores, the collectors and what they need
    val permissions = PermissionChecker(context)
    val locationHelper = LocationHelper(context)
    val signalCollector = SignalCollector()
    val deviceCollector = DeviceCollector(ConfigLoader(context, locationHelper))
    @Volatile
    var limitAdTracking = true
    val wifiCollector = WifiCollector(context, signalCollector, ::adId)
    val deviceDataCollector = DeviceDataCollector(context, signalCollector, permissions, ::adId) { limitAdTracking }
    val androidEnvironment = AndroidEnvironment(context, signalCollector, locationHelper, wifiCollector, ::adId)

    /** The advertising id once loaded, else empty. */
    fun adId(): String = deviceCollector.aaidProvider.configValue.get().orEmpty()

    fun deviceInfo(): DeviceInfo = Companion.deviceInfo()

    fun deviceItem(): DeviceItem = DeviceRows.device(context, adId(), limitAdTracking)

    /** The GPS rows a check sends: those the GPS store holds. */
    fun gpsItems(): Set<GpsItem> = signalCollector.gpsStore.itemsSince(0L).orEmpty().filterIsInstance<GpsItem>().toSet()

    // What uploads the collected data; set once the sync manager exists
    internal lateinit var sender: CheckSender

    // The modern loop's collection: it runs as a job in [scope], and the send that follows waits
    // for it, syncing at once while data or device data was never sent.
    suspend fun collect(scope: CoroutineScope, session: CheckSession, dataNeverSent: Boolean, deviceDataNeverSent: Boolean) {
        val job = scope.launch { collectDeviceData() }
        GpsSendLambda(job, dataNeverSent || deviceDataNeverSent, sender, session)(session, false)
    }

    // The device data as it is now, into the stores
    private suspend fun collectDeviceData() {
        limitAdTracking = deviceCollector.collectAaid() as Boolean
        val (items, note) = deviceDataCollector.dataSource.read()
        signalCollector.report(items, errors = note?.let(::listOf))
    }

    /** One current fix into the GPS store, or the "not allowed" error when location may not be read. */
    suspend fun collectGpsSync(options: CollectorOptions) {
        limitAdTracking = deviceCollector.collectAaid() as Boolean
        when (val result = locationHelper.collectLocation()) {
            is Location -> signalCollector.report(mapOf(DataCollectionErrorType.GPS to setOf(DeviceRows.gps(result, adId()))))
            is Pair<*, *> -> signalCollector.report(emptyMap(), errors = listOf(result.second as String))
        }
    }

    /** Waits up to [timeout] for a fix newer than the call. */
    suspend fun awaitLocation(timeout: Duration, options: CollectorOptions) {
        val since = System.currentTimeMillis()
        withTimeoutOrNull(timeout) {
            while (signalCollector.gpsStore.itemsSince(since).isNullOrEmpty()) delay(200)
        }
    }

    /** Takes a current fix when forced, or when synchronous collection is on and the newest is older than the throttle time. */
    suspend fun updateCoordinates(
        force: Boolean,
        pollingInterval: Duration,
        throttleTime: Duration,
        options: CollectorOptions,
        collectionSettings: CollectorOptions,
        coarse: Boolean,
    ) {
        val due = signalCollector.gpsStore.hasElapsed(System.currentTimeMillis(), throttleTime)
        if (force || (options.synchronousGpsEnabled && due)) collectGpsSync(options)
    }

    /** Refreshes the device data in the stores when forced or older than the polling interval; the syncs that follow send it. */
    suspend fun sendIfDue(pollingInterval: Duration, force: Boolean, sendForced: Boolean, throttle: Duration, collectionSettings: CollectorOptions) {
        val due = signalCollector.store(DataCollectionErrorType.DEVICEINFO).hasElapsed(System.currentTimeMillis(), pollingInterval)
        if (force || sendForced || due) collectDeviceData()
    }

    companion object {
        fun deviceInfo(): DeviceInfo =
            DeviceInfo(Build.BRAND ?: "", Build.MODEL ?: "", Build.VERSION.RELEASE ?: "", Build.VERSION.SDK_INT)
    }
}
