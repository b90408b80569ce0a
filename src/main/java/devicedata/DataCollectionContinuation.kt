package devicedata

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.Priority
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import location.LocationHelper
import app.sync.ConfigLoader

/**
 * Loads first so the returned value reflects the finished load.
 */
suspend fun ConfigLoader.loadConfig(): Any? {
    awaitConfig()
    return configValue.get()
}

suspend fun DeviceCollector.collectAaid(): Any? = aaidProvider.awaitConfig()

suspend fun LocationHelper.collectLocation(): Any? {
    if (LocationHelper.isLocationEnabled(context)) {
        val permissions = arrayOf(
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
        )
        // Location is only requested when every permission is granted
        if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            // Suspends until the fused client answers; a failure resumes with null, while a
            // SecurityException resumes with that exception.
            return suspendCancellableCoroutine { continuation ->
                try {
                    fusedClient.value.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                        .addOnSuccessListener { continuation.resume(it) }
                        .addOnFailureListener { continuation.resume(null) }
                } catch (e: SecurityException) {
                    continuation.resumeWith(Result.failure(e))
                }
            }
        }
    }
    // Reached when location is off or a permission is missing; returns an empty list and a note
    // instead of a location.
    return Pair(emptyList<Any>(), "User disallowed to collect such type of device data")
}
