package app.sync

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.telephony.TelephonyManager
import android.os.Looper
import dto.SystemInfo
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import server.StandInServer
import tech.solnovia.data.LocationReceiver
import tech.solnovia.sdk.CheckSession
import tech.solnovia.sdk.SessionKey

@RunWith(RobolectricTestRunner::class)
class DataCollectionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private lateinit var server: StandInServer
    private lateinit var services: CheckEnvironment
    private lateinit var syncManager: SyncManager
    private lateinit var session: CheckSession
    // The SDK other tests built, put back after each test
    private val previous = ServiceRegistry.instance to CheckEnvironment.cachedClient.get()
    /**
     * Read only when a registry instance exists; otherwise null, and tearDown leaves the services
     * as this test set them.
     */
    private val previousServices = previous.first?.let { ServiceRegistry.services }
    /**
     * runCatching turns a failing read into null, in which case tearDown does not restore the URL.
     */
    private val previousUrl = runCatching { EnvironmentType.serverUrl }.getOrNull()

    @Before
    fun setUp() {
        server = StandInServer().start(0)
        // Location is switched on and the GPS provider enabled before every test, so only the
        // permission grants differ between tests.
        shadowOf(locationManager).setLocationEnabled(true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    // The SDK as the initializer builds it, against this test's server
    private fun install() {
        // Cleared before install, so no instance from another test is present when it runs;
        // tearDown puts the saved one back.
        ServiceRegistry.instance = null
        ServiceRegistry.install(app, SdkSettings(server.baseUrl, { "device-1" }))
        services = ServiceRegistry.services
        // The sync manager and the session share the registry's API client and environment, so the
        // upload reads the same stores that collection filled and posts to this test's server.
        syncManager = SyncManager(SystemInfo("ANDROID", null), services.apiClient, services.environment)
        session = CheckSession(SessionKey("demo-client-key", "user-1", null, null, EnvironmentType.PRODUCTION, null), "device-1", services.environment)
    }

    // What XpointSdk.startDataCollection() runs
    private fun startDataCollection() {
        ServiceRegistry.instance!!.controllerService.start()
        // Idling the main looper runs the work start posted to it, so the location registration
        // exists before the test checks it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun upload() = runBlocking { syncManager.sync(session, true) }

    private fun fix(lat: Double, lng: Double, secondsLater: Long) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        accuracy = 5f
        time = System.currentTimeMillis()
        // Elapsed realtime is secondsLater + 1 seconds in nanos: 0 gives 1_000_000_000 and 11
        // gives 12_000_000_000, so the second fix is 11 s after the first.
        elapsedRealtimeNanos = (secondsLater + 1) * 1_000_000_000L
    }

    @After
    fun tearDown() {
        server.stop()
        ServiceRegistry.instance = previous.first
        previousServices?.let { ServiceRegistry.services = it }
        previousUrl?.let { EnvironmentType.serverUrl = it }
        CheckEnvironment.cachedClient.set(previous.second)
    }

    @Test
    fun fixesFromLocationUpdatesReachTheServerInTheGpsUpload() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        install()
        startDataCollection()
        assertEquals(1, shadowOf(locationManager).getLocationUpdatePendingIntents().size)

        shadowOf(locationManager).simulateLocation(fix(40.1, -74.5, 0))
        shadowOf(locationManager).simulateLocation(fix(39.5, -105.0, 11))
        shadowOf(Looper.getMainLooper()).idle()
        upload()

        val rows = server.received("gps").single().jsonObject["rows"]!!.jsonArray.map { it.jsonObject }
        // Coordinates go up as degrees times a million: 40.1 becomes 40_100_000 and -105.0 becomes
        // -105_000_000; the set ignores row order.
        assertEquals(setOf(40_100_000L to -74_500_000L, 39_500_000L to -105_000_000L), rows.map { it.e6("latitudeE6") to it.e6("longitudeE6") }.toSet())

        // Stopping removes the same registration the start made
        ServiceRegistry.instance!!.controllerService.prepare()
        assertTrue(shadowOf(locationManager).getLocationUpdatePendingIntents().isEmpty())
        assertTrue(!services.environment.locationHelper.isTracking.get())
    }

    @Test
    fun aFixBroadcastBeforeTheSdkExistsIsKeptAndTakenAtStart() {
        // With no cached client, the receiver keeps the whole intent in cachedSession instead of
        // storing the fix.
        CheckEnvironment.cachedClient.set(null)
        val intent = Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, fix(40.5, -74.2, 0))
        LocationReceiver().onReceive(app, intent)
        assertEquals(intent, CheckEnvironment.cachedSession.get())

        // install takes the kept intent: its fix lands in the GPS store as 40_500_000 and
        // cachedSession is emptied.
        install()
        val row = services.environment.signalCollector.gpsStore.itemsSince(0L)!!.single() as dto.GpsItem
        assertEquals(40_500_000, row.latitudeE6)
        assertEquals(null, CheckEnvironment.cachedSession.get())
    }

    @Test
    fun withoutPermissionNothingIsRequestedAndTheErrorIsUploaded() {
        install()
        startDataCollection()
        // Collecting by hand without a grant records the refusal as an error for the GPS upload.
        runBlocking { services.environment.collectGpsSync(CollectorOptions(true, false, null, false, null)) }
        upload()

        assertTrue(shadowOf(locationManager).getLocationUpdatePendingIntents().isEmpty())
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty())
        val gps = server.received("gps").single().jsonObject
        assertTrue(gps["rows"]!!.jsonArray.isEmpty())
        assertEquals("User disallowed to collect such type of device data", gps["errors"]!!.jsonArray.single().jsonPrimitive.content)
    }

    @Test
    fun oneCurrentFixGoesToTheGpsStore() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // A CheckConfig built directly, without the registry or a server; only its GPS store is
        // read.
        val environment = CheckConfig(app, { "device-1" })
        // The last known GPS location is the only fix available, and one collection turns it into
        // one stored row.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(41.0, -74.0, 0))
        runBlocking { environment.collectGpsSync(CollectorOptions(true, false, null, false, null)) }

        val row = environment.signalCollector.gpsStore.itemsSince(0L)!!.single() as dto.GpsItem
        assertEquals(41_000_000 to -74_000_000, row.latitudeE6 to row.longitudeE6)
        assertEquals("00000000-0000-0000-0000-000000000000", row.adId)
    }

    @Test
    fun wifiScanResultsReachTheServer() {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Scan results are set before install and no location permission is granted, yet the row
        // still reaches the server.
        shadowOf(wifi).setScanResults(listOf(ScanResult().apply {
            @Suppress("DEPRECATION")
            SSID = "cafe"
            BSSID = "02:00:00:00:00:01"
            level = -55
            frequency = 2412
        }))
        install()
        startDataCollection()
        upload()

        val row = server.received("wifi").single().jsonObject["rows"]!!.jsonArray.single().jsonObject
        assertEquals("02:00:00:00:00:01", row["bssid"]!!.jsonPrimitive.content)
        assertEquals("cafe", row["ssid"]!!.jsonPrimitive.content)
    }

    @Test
    fun collectNowReadsCellsAndInstalledApps() {
        val telephony = app.getSystemService(TelephonyManager::class.java)
        // TAC, CI, PCI and EARFCN are distinct numbers so each can be traced to the field it lands
        // in below.
        val identity = CellIdentityLteBuilder.newBuilder().setTac(7).setCi(1234).setPci(5).setEarfcn(100).setMcc("310").setMnc("260").build()
        shadowOf(telephony).setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().setCellIdentity(identity).build()))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.bets"
            requestedPermissions = arrayOf(Manifest.permission.INTERNET)
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.bets" }
        })
        val environment = CheckConfig(app, { "device-1" })

        // read returns the items by type and a note; with no grant the note is the refusal message
        // and no CELL entry is present.
        val (denied, note) = environment.deviceDataCollector.dataSource.read()
        assertEquals("User disallowed to collect such type of device data", note)
        assertTrue(DataCollectionErrorType.CELL !in denied)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val (items, _) = environment.deviceDataCollector.dataSource.read()
        val cell = items.getValue(DataCollectionErrorType.CELL).single() as dto.CellItem
        // The LTE identity maps as TAC 7 to lac and CI 1234 to cid, with cell type LTE.
        assertEquals(listOf<Any?>(7, 1234, "LTE", "310", "260"), listOf(cell.lac, cell.cid, cell.cellType, cell.mcc, cell.mnc))
        // EARFCN 100 becomes the sector's rfcn and PCI 5 its sectorId.
        assertEquals(100 to 5, cell.sectors.single().let { it.rfcn to it.sectorId })
        // Picked out by package name among all installed apps; its requested permissions come
        // through as a list.
        val bets = items.getValue(DataCollectionErrorType.APPLICATION).map { it as dto.AppItem }.single { it.packageName == "com.example.bets" }
        assertEquals(listOf(Manifest.permission.INTERNET), bets.permissions)
    }

    @Test
    fun aSecondUploadWithinThePollingIntervalSendsNothing() {
        install()
        // The second row is reported after the first upload, so the second upload has new data and
        // still sends nothing.
        services.environment.signalCollector.report(mapOf(DataCollectionErrorType.GPS to setOf(dto.GpsItem("", 1, 2, timestamp = 1L))))
        upload()
        services.environment.signalCollector.report(mapOf(DataCollectionErrorType.GPS to setOf(dto.GpsItem("", 3, 4, timestamp = 2L))))
        upload()

        assertEquals(1, server.received("gps").size)
        // The first upload left a GPS source time on the session.
        assertTrue(session.getSourceTime(DataCollectionErrorType.GPS) > 0)
    }

    private fun JsonObject.e6(name: String) = getValue(name).jsonPrimitive.long
}
