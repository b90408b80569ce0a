/*
 * Reads the device's current data in one pass and groups it by data type: the device row,
 * installed apps and Wi-Fi scans, plus cell info and the last GPS fix when both location
 * permissions are held. DataSource does the reading, and Callbacks holds one pending callback.
 */
package app.sync

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import devicedata.DeviceRows
import devicedata.PackageChecker
import dto.Timestamped
import java.util.concurrent.atomic.AtomicReference

/**
 * Reads the device data at once, for the "collect now" broadcast.
 */
class DeviceDataCollector(
    private val context: Context,
    val signals: SignalCollector,
    private val permissions: PermissionChecker,
    private val adId: () -> String,
    private val limitAdTracking: () -> Boolean,
) {
    val dataSource = DataSource()
    val callbacks = Callbacks()
    // Set by the trace route manager built on the same environment
    lateinit var traceRouteSender: TraceRouteManager

    class Callbacks {
        // Run once a broadcast's data is stored
        val pendingCallback = AtomicReference<(() -> Unit)?>(null)
    }

    inner class DataSource {
        /** The device data as it is now, with a note when location may not be read. */
        @SuppressLint("MissingPermission")
        fun read(): Pair<Map<DataCollectionErrorType, Set<Timestamped>>, String?> {
            // The advertising id is read once, so every row from this pass carries the same value.
            val id = adId()
            val items = HashMap<DataCollectionErrorType, Set<Timestamped>>()
            items[DataCollectionErrorType.DEVICEINFO] = setOf(DeviceRows.device(context, id, limitAdTracking()))
            items[DataCollectionErrorType.APPLICATION] = DeviceRows.apps(PackageChecker(context).packageManager, id)
            // Wi-Fi is read before the permission check, so it is included even when location is
            // refused. Any exception while reading it leaves the WIFI entry out instead of failing
            // the read.
            val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            @Suppress("DEPRECATION")
            runCatching { wifi?.let { DeviceRows.wifi(it.scanResults.orEmpty(), it.connectionInfo?.bssid, id) } }
                .getOrNull()?.let { items[DataCollectionErrorType.WIFI] = it }
            // Both coarse and fine location are required. Without them, the rows gathered so far
            // are returned with the note, and no cell or GPS rows are added.
            if (!permissions.hasPermissions(COARSE, FINE)) {
                return items to "User disallowed to collect such type of device data"
            }
            val telephony = context.getSystemService(TelephonyManager::class.java)
            // If reading cell info fails, or the service is unavailable, CELL is simply left out
            // of the map.
            runCatching { telephony?.allCellInfo?.let { DeviceRows.cells(it, id) } }
                .getOrNull()?.let { items[DataCollectionErrorType.CELL] = it }
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Only the GPS provider's cached fix is used. When it has none, GPS is absent but the
            // note stays null.
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?.let { items[DataCollectionErrorType.GPS] = setOf(DeviceRows.gps(it, id)) }
            return items to null
        }
    }

    companion object {
        const val COARSE = "android.permission.ACCESS_COARSE_LOCATION"
        const val FINE = "android.permission.ACCESS_FINE_LOCATION"
    }
}
