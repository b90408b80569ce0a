package tech.solnovia.sdk

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import app.sync.SdkSettings
import app.sync.ServiceRegistry
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import tech.solnovia.data.LocationReceiver

/** One stand-in server and one SDK for every test (both are process-wide singletons). */
object SdkUnderTest {
    val server: StandInServer by lazy { StandInServer().start(0) }

    val sdk: XpointSdk by lazy {
        val context = RuntimeEnvironment.getApplication()
        ServiceRegistry.install(context, SdkSettings(context, server.baseUrl))
        XpointSdk.getInstance()
    }

    /** Makes (lat, lng) the device's newest GPS fix. */
    fun feedFix(lat: Double, lng: Double) {
        val manager = sdk.services.context.getSystemService(LocationManager::class.java)!!
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
        }
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        // and, as the SDK's location subscription gets it, through its location receiver
        LocationReceiver().onReceive(sdk.services.context, Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, fix))
    }

    const val KEY = "demo-client-key"
    const val BRAND = "wagerwire"
}
