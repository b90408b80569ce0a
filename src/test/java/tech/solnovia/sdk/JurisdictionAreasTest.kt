/*
 * Calls the SDK's jurisdiction area lookups against a simulated device location and checks the
 * preferable and candidate areas they return. All tests share one SDK instance from SdkUnderTest
 * and its Application, so the Before hook grants location permissions and enables GPS again each
 * time. Lookups that need a fix run through at, which keeps feeding fixes and idling the main
 * looper until the answer is ready. availableJurisdictionAreas needs no fix and is called
 * directly.
 */
package tech.solnovia.sdk

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import java.time.Duration
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.solnovia.sdk.SdkUnderTest.BRAND
import tech.solnovia.sdk.SdkUnderTest.KEY
import tech.solnovia.sdk.SdkUnderTest.sdk

@RunWith(RobolectricTestRunner::class)
class JurisdictionAreasTest {
    private val nj = XpointSdkApi.JurisdictionArea("NJ", "New Jersey")
    private val co = XpointSdkApi.JurisdictionArea("CO", "Colorado")
    private val nv = XpointSdkApi.JurisdictionArea("NV", "Nevada")
    // The SDK keeps the context of the test that built it
    private val app = sdk.services.context as Application
    private val manager = app.getSystemService(LocationManager::class.java)!!

    @Before
    fun locationAllowed() {
        // Robolectric drops receivers an earlier test registered, which the lookup's teardown would unregister
        sdk.services.wifiInfoCapturer.scanReceiver = null
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    // Asks off the main thread, as an app must, while the main looper hands the device's fix at
    // (lat, lng) to the location updates the lookup may be waiting on.
    private fun <T> at(lat: Double, lng: Double, ask: () -> T): T {
        // The lookup runs on its own thread because it waits for a fix that arrives only when this
        // thread idles the main looper.
        val answer = Executors.newSingleThreadExecutor().submit(ask)
        // A fix is sent on every pass, since the lookup may start listening after the first ones
        // were sent.
        while (!answer.isDone) {
            shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = lng; accuracy = 5f
                // elapsedRealtimeNanos grows by 11 s on each fix, so every fix counts as a new
                // update.
                time = System.currentTimeMillis(); elapsedRealtimeNanos = nextUpdate.addAndGet(UPDATE_NANOS)
            })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        // The cause is rethrown so that callers see the SDK's own exception rather than the
        // executor's wrapper.
        return try { answer.get() } catch (e: ExecutionException) { throw e.cause!! }
    }

    @Test
    fun fixInsideAreaMakesItPreferable() {
        val areas = at(40.2, -74.5) { XpointSdk.getInstance().suitableJurisdictionAreaTC(KEY, BRAND) }
        // A fix inside NJ makes NJ preferable, with the brand's other area, CO, as the only
        // candidate.
        assertEquals(XpointSdkApi.JurisdictionAreas(nj, listOf(co)), areas)
        // The other entry point gives the same answer.
        assertEquals(areas, at(40.2, -74.5) { sdk.suitableJurisdictionArea(KEY, BRAND) })
    }

    @Test
    fun resultWithoutPreferableAreaIsNotCached() {
        // A fix at 0, 0 lies in no area, so nothing is preferable and both areas are candidates.
        val none = at(0.0, 0.0) { sdk.suitableJurisdictionArea(KEY, "nowhere", BRAND) }
        assertEquals(XpointSdkApi.JurisdictionAreas(null, listOf(nj, co)), none)
        // Because that result was not cached, the same call now returns CO for a fix in Colorado.
        assertEquals(co, at(39.7, -105.0) { sdk.suitableJurisdictionArea(KEY, "nowhere", BRAND) }?.preferableArea)
    }

    @Test
    fun cachedUntilRefresh() {
        assertEquals(nj, at(40.2, -74.5) { sdk.suitableJurisdictionArea(KEY, "mover", BRAND) }?.preferableArea)
        // The second call returns the cached NJ although the fix is now in Nevada.
        assertEquals(nj, at(36.1, -115.1) { sdk.suitableJurisdictionArea(KEY, "mover", BRAND) }?.preferableArea)
        // No brand: every area of the key
        val fresh = at(36.1, -115.1) { sdk.suitableJurisdictionArea(KEY, "mover", true) }
        // This call, with true as its third argument, is not served from the cache: the Nevada fix
        // now gives NV, with NJ and CO as candidates.
        assertEquals(XpointSdkApi.JurisdictionAreas(nv, listOf(nj, co)), fresh)
    }

    @Test
    fun unknownKeyFailsWithServerMessage() {
        val failure = runCatching { at(40.2, -74.5) { sdk.suitableJurisdictionArea("no-such-key", BRAND) } }.exceptionOrNull()
        // An unknown key fails with XpointSdkException, whose message carries the server's 403
        // status.
        assertTrue(failure is XpointSdkException && "403" in failure.message.orEmpty())
    }

    @Test
    fun areaListsOfKeyAndBrand() {
        assertEquals(listOf(nj, co), sdk.availableJurisdictionAreas(KEY, BRAND))
        assertEquals(listOf(nv), sdk.availableJurisdictionAreas(KEY, "second-brand"))
        assertEquals(listOf(nj, co, nv), sdk.availableJurisdictionAreas(KEY))
        val failure = runCatching { sdk.availableJurisdictionAreas("no-such-key") }.exceptionOrNull()
        // The exact class is required, not a subclass.
        assertEquals(XpointSdkException::class.java, failure?.javaClass)
    }

    companion object {
        // Updates were asked no faster than every 10 s, so each fix is 11 s after the last
        const val UPDATE_NANOS = 11_000_000_000L
        /**
         * Shared by every test in the class, so elapsed times keep rising from one test to the
         * next.
         */
        val nextUpdate = AtomicLong()
    }
}
