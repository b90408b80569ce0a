package com.wagerwire_app

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import co.touchlab.kermit.Severity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import tech.solnovia.sdk.XpointSdk

/**
 * The README's start, not a test (its name keeps it out of `mvn test`): starts the stand-in server,
 * runs [MainActivity] under Robolectric, feeds it a location and prints what the screen shows after
 * each check result. Settings: -Dstart.key, -Dstart.user, -Dstart.location=lat,lng, -Dstart.results.
 */
@RunWith(RobolectricTestRunner::class)
class StartRunner {
    @Test
    fun start() {
        val server = StandInServer().start(0)
        System.setProperty("sdk.server.url", server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        // The user has given the app its location permissions
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val (lat, lng) = System.getProperty("start.location", "40.2,-74.5").split(",").map { it.trim().toDouble() }
        println("server ${server.baseUrl}; location $lat,$lng")
        feedFix(app.getSystemService(LocationManager::class.java)!!, lat, lng)

        val intent = Intent(app, MainActivity::class.java)
        System.getProperty("start.key")?.let { intent.putExtra("clientKey", it) }
        System.getProperty("start.user")?.let { intent.putExtra("userId", it) }
        XpointSdk.setLoggingSeverity(Severity.Warn)
        var seen = MainActivity.lastResult
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val screen = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView

        var results = System.getProperty("start.results", "1").toInt()
        var deadline = System.currentTimeMillis() + 30_000L
        while (results > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            val result = MainActivity.lastResult
            if (result === seen || result == null) continue
            seen = result
            results--
            // The next result comes after the interval the server gave
            deadline = System.currentTimeMillis() + 30_000L + result.nextCheckInterval * 1000L
            shadowOf(Looper.getMainLooper()).idle()
            println("screen: ${screen.text}")
        }
        if (results > 0) {
            shadowOf(Looper.getMainLooper()).idle()
            println("no more results; screen: ${screen.text}")
        }
        server.stop()
    }

    private fun feedFix(manager: LocationManager, lat: Double, lng: Double) {
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
        }
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }
}
