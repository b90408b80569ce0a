/*
 * Ties location updates, Wi-Fi scanning and a process lifecycle observer to the controller's
 * lifecycle hooks. installSendScheduler subscribes to location updates once location permissions
 * are granted, registers the observer, and starts or queues a Wi-Fi scan; prepare undoes each of
 * these. The started flag links the two, so location updates are removed only after they were set
 * up and are not subscribed to twice.
 */
package app.sync

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.strings.StringDecoder
import devicedata.LogHolder
import devicedata.WifiCollector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import location.LocationHelper
import location.LocationSubscriber
import co.touchlab.kermit.Severity
import app.strings.StringTable
import java.util.concurrent.atomic.AtomicBoolean
import tech.solnovia.data.LocationReceiver
import tech.solnovia.sdk.SubscribeToLifecycleObserver

class LocationScanController(
    private val platformServices: CheckEnvironment,
    actionScheduler: SessionMonitor,
    sessionManager: ServiceFactory,
    private val permissionChecker: PermissionChecker
) : SdkController(platformServices, sessionManager, actionScheduler) {

    /**
     * Set once a location subscription has been run or queued, and cleared when prepare removes
     * the updates.
     */
    private val started = AtomicBoolean(false)
    private val rateLimiter = SubscribeToLifecycleObserver(LifecycleObserverHolder(ServiceFactory(24), ServiceFactory(25)))

    override fun prepare() {
        super.prepare()
        if (started.get()) {
            val locationHelper = platformServices.locationProvider as LocationHelper
            // Marking the helper not ready makes a later installSendScheduler queue its subscriber
            // in actionCache.pending instead of running it at once.
            locationHelper.ready.set(false)
            val client = locationHelper.fusedClient.value
            val context = locationHelper.context
            // PendingIntent matching uses the request code and the Intent's component and action,
            // so this yields the broadcast for the same receiver and action, which
            // removeLocationUpdates can then find. From Android 12 (S) an explicit mutability flag
            // is required.
            val broadcast = PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, LocationReceiver::class.java)
                    .setAction(StringDecoder.decode(-901065893500L, StringTable.strings)),
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0) or
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
            client.removeLocationUpdates(broadcast)
            locationHelper.isTracking.set(false)
            started.set(false)
        }

        // Lifecycle observers must be added and removed on the main thread, so the change is
        // posted there.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(rateLimiter)
        }
        val wifiScanner = platformServices.wifiInfoCapturer
        // A non-null scanReceiver means a receiver is registered. Clearing it means a second prepare
        // does not unregister again, which would throw IllegalArgumentException.
        wifiScanner.scanReceiver?.let {
            wifiScanner.context?.applicationContext?.unregisterReceiver(it)
            wifiScanner.scanReceiver = null
            wifiScanner.scanInProgress.set(false)
            WifiCollector.logHolder.logger
                .log(Severity.Debug) {
                    "WifiScanner unregistered"
                }
        }
    }

    override fun installSendScheduler() {
        super.installSendScheduler()
        // Both location permissions are required, and once started, repeated calls skip
        // resubscribing.
        if (!started.get()
            && this.permissionChecker.hasPermissions(
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
            )
        ) {
            val locationHelper = platformServices.locationProvider as LocationHelper
            val subscriber = LocationSubscriber(locationHelper, 1)
            // Runs at once when the helper is ready, otherwise is kept until it is.
            if (locationHelper.ready.get()) {
                subscriber.invoke()
            } else {
                locationHelper.actionCache.pending.set(subscriber)
            }
            // Counts as started even while the subscriber only waits in the pending slot.
            this.started.set(true)
        }
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(rateLimiter)
        }
        val wifiScanner = this.platformServices.wifiInfoCapturer
        val ruleInterceptor = { wifiScanner.startScan() }
        // The interceptor runs now during a scan. Otherwise it waits in scanStart.pending.
        if (wifiScanner.scanInProgress.get()) {
            ruleInterceptor.invoke()
        } else {
            wifiScanner.scanStart.pending.set(ruleInterceptor)
        }
    }

    companion object {
        private val loggerHolder = LogHolder()
    }
}
