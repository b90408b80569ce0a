package devicedata

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.ScanResult
import android.os.BatteryManager
import android.os.Build
import android.os.Debug
import android.os.SystemClock
import android.provider.Settings
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.CellIdentityNr
import dto.AppItem
import dto.BaseStationSector
import dto.CellItem
import dto.DeviceItem
import dto.GpsItem
import dto.WiFiItem
import java.net.NetworkInterface
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Turns what Android reports into the rows the SDK uploads.
 */
object DeviceRows {

    fun gps(location: Location, adId: String) = GpsItem(
        adId = adId,
        latitudeE6 = (location.latitude * 1e6).roundToInt(),
        longitudeE6 = (location.longitude * 1e6).roundToInt(),
        accuracy = if (location.hasAccuracy()) location.accuracy else null,
        provider = location.provider.orEmpty(),
        bearing = if (location.hasBearing()) location.bearing else null,
        altitude = if (location.hasAltitude()) location.altitude else null,
        altitudeAccuracy = if (location.hasVerticalAccuracy()) location.verticalAccuracyMeters else null,
        speed = if (location.hasSpeed()) location.speed else null,
        speedAccuracy = if (location.hasSpeedAccuracy()) location.speedAccuracyMetersPerSecond else null,
        timestamp = location.time,
    )

    fun wifi(results: List<ScanResult>, connectedBssid: String?, adId: String): Set<WiFiItem> {
        val now = System.currentTimeMillis()
        // ScanResult.timestamp counts microseconds since boot
        val bootTime = now - SystemClock.elapsedRealtime()
        return results.map {
            WiFiItem(
                adId = adId,
                bssid = it.BSSID.orEmpty(),
                isConnected = it.BSSID != null && it.BSSID == connectedBssid,
                ssid = it.SSID.orEmpty(),
                level = it.level,
                frequency = it.frequency,
                channelWidth = it.channelWidth,
                centerFreq0 = it.centerFreq0,
                centerFreq1 = it.centerFreq1,
                capabilities = it.capabilities,
                lastSeen = bootTime + it.timestamp / 1000,
                venueName = it.venueName?.toString(),
                operatorFriendlyName = it.operatorFriendlyName?.toString(),
                timestamp = now,
            )
        }.toSet()
    }

    fun cells(cells: List<CellInfo>, adId: String): Set<CellItem> = cells.mapNotNull { cell ->
        val lastSeen = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - cell.timestampMillis)
        val dbm = cell.cellSignalStrength.dbm
        // (lac, cid, type, mcc, mnc, rfcn, sector id)
        val id: List<Any?> = when (cell) {
            is CellInfoLte -> cell.cellIdentity.run { listOf(tac, ci, "LTE", mccString, mncString, earfcn, pci) }
            is CellInfoGsm -> cell.cellIdentity.run { listOf(lac, cid, "GSM", mccString, mncString, arfcn, bsic) }
            is CellInfoWcdma -> cell.cellIdentity.run { listOf(lac, cid, "WCDMA", mccString, mncString, uarfcn, psc) }
            is CellInfoNr -> (cell.cellIdentity as CellIdentityNr).run { listOf(tac, nci.toInt(), "NR", mccString, mncString, nrarfcn, pci) }
            is CellInfoCdma -> cell.cellIdentity.run { listOf(networkId, basestationId, "CDMA", null, null, 0, systemId) }
            else -> return@mapNotNull null
        }
        val cdma = (cell as? CellInfoCdma)?.cellIdentity
        CellItem(
            adId = adId,
            lac = id[0] as Int,
            cid = id[1] as Int,
            cellType = id[2] as String,
            mcc = id[3] as String?,
            mnc = id[4] as String?,
            elapsedRealtimeMillis = SystemClock.elapsedRealtime(),
            uptimeMillis = SystemClock.uptimeMillis(),
            bsLatitude = cdma?.latitude ?: 0,
            bsLongitude = cdma?.longitude ?: 0,
            sectors = setOf(BaseStationSector(id[5] as Int, id[6] as Int, dbm, lastSeen)),
        )
    }.toSet()

    fun apps(packageManager: PackageManager, adId: String): Set<AppItem> {
        val now = System.currentTimeMillis()
        return packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS).map { info ->
            val app = info.applicationInfo
            AppItem(
                adId = adId,
                packageName = info.packageName,
                flags = app?.flags ?: 0,
                permissions = info.requestedPermissions?.toList().orEmpty(),
                enabled = app?.enabled ?: false,
                category = app?.category ?: -1,
                name = app?.let { packageManager.getApplicationLabel(it).toString() },
                timestamp = now,
            )
        }.toSet()
    }

    fun device(context: Context, adId: String, limitAdTracking: Boolean): DeviceItem {
        val now = System.currentTimeMillis()
        val resolver = context.contentResolver
        val metrics = context.resources.displayMetrics
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val vpn = connectivity?.activeNetwork?.let { connectivity.getNetworkCapabilities(it) }
            ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val plugged = battery?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
        val status = battery?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        val interfaces = runCatching { NetworkInterface.getNetworkInterfaces()?.toList().orEmpty() }.getOrDefault(emptyList())
        return DeviceItem(
            adId = adId,
            appPackage = context.packageName,
            appVersion = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty(),
            osVersion = Build.VERSION.RELEASE.orEmpty(),
            fingerprint = Build.FINGERPRINT.orEmpty(),
            brand = Build.BRAND.orEmpty(),
            lang = Locale.getDefault().toLanguageTag(),
            limitAdTracking = limitAdTracking,
            model = Build.MODEL.orEmpty(),
            resolution = "${metrics.widthPixels}x${metrics.heightPixels}",
            sdkVersion = "5.5.0",
            timeOffset = TimeZone.getDefault().getOffset(now) / 60000,
            manufacter = Build.MANUFACTURER,
            product = Build.PRODUCT,
            device = Build.DEVICE,
            board = Build.BOARD,
            apiLevel = Build.VERSION.SDK_INT,
            tags = Build.TAGS,
            devEnabled = Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1,
            adbEnabled = Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 0) == 1,
            vpnConnected = vpn,
            hasUsbConnection = plugged == BatteryManager.BATTERY_PLUGGED_USB,
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
            timestamp = now,
            macAddress = interfaces.mapNotNull { networkInterface -> networkInterface.hardwareAddress?.joinToString(":") { "%02x".format(it) } },
            isDebuggerConnected = Debug.isDebuggerConnected(),
            interfaces = interfaces.map { it.name },
        )
    }
}
