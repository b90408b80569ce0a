package devicedata

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import app.storage.ScanCache
import app.strings.StringTable
import app.sync.CheckEnvironment
import app.sync.DataCollectionErrorType
import app.sync.SignalCollector
import com.google.android.gms.location.LocationResult
import app.strings.StringDecoder
import location.LocationHelper

/**
 * The Android side of data collection: takes the system's location broadcasts into the GPS store
 * and makes the collectors ready once the SDK exists.
 */
class AndroidEnvironment(
    private val context: Context,
    private val signals: SignalCollector,
    private val locationHelper: LocationHelper,
    private val wifi: WifiCollector,
    private val adId: () -> String,
) {
    // Run by LocationReceiver after each location broadcast
    val pendingAction = ScanCache<(() -> Any?)?>(null)

    fun handleLocationIntent(intent: Intent) {
        val locations = LocationResult.extractResult(intent)?.locations ?: return
        val rows = locations.map { DeviceRows.gps(it, adId()) }.toSet()
        signals.report(mapOf(DataCollectionErrorType.GPS to rows))
    }

    /**
     * Called once the SDK's environment is registered: follows the app's lifecycle, listens for
     * the "collect now" broadcast, runs the subscriptions queued until now and takes a location
     * broadcast that came before the SDK existed.
     */
    fun start() {
        (context.applicationContext as? Application)?.let { ProcessLifecycleOwner.init(it) }
        val filter = IntentFilter(StringDecoder.decode(-6411508934268L, StringTable.values))
        // The trigger comes from outside the app, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.applicationContext.registerReceiver(CollectTriggerReceiver(), filter, Context.RECEIVER_EXPORTED)
        } else {
            context.applicationContext.registerReceiver(CollectTriggerReceiver(), filter)
        }
        locationHelper.cancelSubscription()
        wifi.activate()
        CheckEnvironment.cachedSession.getAndSet(null)?.let { handleLocationIntent(it) }
    }
}
