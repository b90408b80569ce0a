package location

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import app.strings.StringDecoder
import app.strings.StringTable
import tech.solnovia.data.LocationReceiver

class LocationSubscriber(
    val owner: LocationHelper,
    val mode: Int
) : () -> Any? {

    override fun invoke(): Any? {
        // Mode 0 builds the fused client and serves as the lazy initializer; any other mode
        // subscribes and always returns Unit.
        return when (mode) {
            0 -> LocationServices.getFusedLocationProviderClient(owner.context)

            else -> {
                val logger = LocationHelper.logger

                // When location is off or a permission is missing, only a log line is written and
                // lastError keeps its previous value.
                if (!LocationHelper.isLocationEnabled(owner.context)) {
                    logger.logger.log("No service - subscription skipped")
                } else if (owner.lacksPermissions()) {
                    logger.logger.log("No permissions - subscription skipped")
                } else {
                    // On API 31 and later the PendingIntent must state its mutability, so
                    // FLAG_MUTABLE is set there. FLAG_UPDATE_CURRENT reuses the same request code
                    // 0 intent.
                    try {
                        // 10000 ms is both the desired and the minimum interval, so updates arrive
                        // no faster than every 10 s.
                        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000L)
                            .setMinUpdateIntervalMillis(10000L)
                            .build()

                        owner.fusedClient.value.requestLocationUpdates(
                            request,
                            PendingIntent.getBroadcast(
                                owner.context,
                                0,
                                Intent(owner.context, LocationReceiver::class.java).apply {
                                    action = StringDecoder.decode(-901065893500L, StringTable.data)
                                },
                                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0) or PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        )

                        // A successful request clears an earlier SecurityException; a denied one
                        // is stored here, not thrown.
                        owner.lastError = null
                        owner.isTracking.set(true)
                    } catch (e: SecurityException) {
                        owner.lastError = e
                    }
                }
                Unit
            }
        }
    }
}
