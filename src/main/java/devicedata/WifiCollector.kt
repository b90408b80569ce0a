package devicedata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import app.storage.ScanCache
import app.sync.DataCollectionErrorType
import app.sync.SignalCollector
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Scans for Wi-Fi networks and reports what a scan finds to the WIFI store.
 */
class WifiCollector(
    val context: Context?,
    private val signals: SignalCollector,
    private val adId: () -> String,
) {
    // The registered scan-results receiver, null when none is
    var scanReceiver: BroadcastReceiver? = null
    val scanInProgress = AtomicBoolean(false)
    // A scan start that waits until the collector is active
    val scanStart = ScanCache<(() -> Any?)?>(null)

    /** Marks the collector active and runs the scan start that waited for it. */
    fun activate() {
        scanInProgress.set(true)
        scanStart.pending.getAndSet(null)?.invoke()
    }

    fun startScan() {
        val appContext = context?.applicationContext ?: return
        val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return
        if (scanReceiver == null) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) = report(wifiManager)
            }
            appContext.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
            scanReceiver = receiver
        }
        @Suppress("DEPRECATION")
        wifiManager.startScan()
    }

    private fun report(wifiManager: WifiManager) {
        try {
            @Suppress("DEPRECATION")
            val connected = wifiManager.connectionInfo?.bssid
            val rows = DeviceRows.wifi(wifiManager.scanResults.orEmpty(), connected, adId())
            signals.report(mapOf(DataCollectionErrorType.WIFI to rows))
        } catch (e: SecurityException) {
            signals.report(emptyMap(), errors = listOf(e.message ?: "Wi-Fi scan not permitted"))
        }
    }

    companion object {
        val logHolder = LogHolder()
    }
}
