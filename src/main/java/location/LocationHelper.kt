package location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.DeadObjectException
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.FusedLocationProviderClient
import compat.LocationManagerApi28
import devicedata.LogHolder
import kotlinx.coroutines.suspendCancellableCoroutine
import co.touchlab.kermit.Severity
import sender.CollectionLogger
import app.storage.ScanCache
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LocationHelper (
    appContext: Context) : LocationSource {

    val context: Context = appContext

    var lastError: SecurityException? = null
    /**
     * The client is created on first access to value, not at construction.
     */
    val fusedClient: Lazy<FusedLocationProviderClient> = lazy { LocationSubscriber(this, 0)() as FusedLocationProviderClient }

    /**
     * On success, resumes with the last location. A task failure or a thrown SecurityException
     * both resume with an empty list, so callers never see these errors.
     */
    override suspend fun getLastLocation(): Any? = suspendCancellableCoroutine<Any?> { continuation ->
        try {
            fusedClient.value
                .lastLocation
                .addOnSuccessListener(SuccessResumer(continuation, 0)::invoke)
                .addOnFailureListener(TaskResumer(continuation, 1))
        } catch (e: SecurityException) {
            continuation.resume(emptyList<Any?>())
        }
    }

    // True when at least one of the location permissions is not granted
    fun lacksPermissions() =
         ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                 ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED


    val stopped = AtomicBoolean(false)
    val listenerHolder = ScanCache<(() -> Any?)?>(null)
    val ready get() = stopped
    val actionCache get() = listenerHolder
    // True while periodic updates are registered
    val isTracking = AtomicBoolean(false)

    fun requestLocationUpdates() = LocationSubscriber(this, 1).invoke()

    /**
     * Runs the stored action and clears it, so a second call finds null and only sets stopped
     * again.
     */
    override fun cancelSubscription() {
        listenerHolder.reference.get()?.invoke()
        listenerHolder.reference.set(null)
        stopped.set(true)
    }

    companion object {
        val logger = LogHolder()

        suspend fun fetchAdvertisingId(context: Context, logger: CollectionLogger, dispatching: (String?) -> Unit): Pair<String, Boolean>? =
            suspendCoroutine<Pair<String, Boolean>?> { continuation ->
                continuation.resumeWith(
                    kotlin.runCatching {

                        // Checking the level first skips the call when Debug is filtered out.
                        if (logger.config.minLevel <= Severity.Debug) {
                            logger.log(Severity.Debug, logger.tag, "Starting getAdvertisingInfoTask", null)
                        }
                        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                        // dispatching receives the raw id, which may be null, before the fallback
                        // below is applied.
                        dispatching.invoke(info?.id)
                        (info.id ?: "unknown_id") to info.isLimitAdTrackingEnabled

                    }.onFailure {
                        // DeadObjectException is never logged; every other failure is logged at
                        // Error before being mapped.
                        it.takeUnless { it is DeadObjectException }?.run {
                            if (logger.config.minLevel <= Severity.Error) {
                                logger.log(Severity.Error, logger.tag, message.orEmpty(), this)
                            }
                        }
                    }.recoverCatching {
                        // IOException and repairable Play services errors give null. A dead binder
                        // or missing Play services give an empty id paired with true. Anything
                        // else reaches the continuation as an exception.
                        when (it) {
                            is IOException, is GooglePlayServicesRepairableException -> null
                            is DeadObjectException, is GooglePlayServicesNotAvailableException -> "" to true
                            else -> throw it
                        }
                    }
                )
            }

        /**
         * GPS must be enabled in every case, so a network-only setup returns false even when the
         * first check passes.
         */
        fun isLocationEnabled(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LocationManagerApi28.isLocationEnabled(locationManager)
            } else {
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            }
                    ) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
    }
}
