package devicedata

import android.content.Intent
import app.strings.StringTable
import app.sync.DataCollectionErrorType
import app.sync.SdkSettings
import app.sync.ServiceRegistry
import decoding.StringDecoder
import dto.DeviceItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.StandInServer
import sync.CollectorServiceImpl
import tech.solnovia.sdk.XpointSdk

@RunWith(RobolectricTestRunner::class)
class CollectTriggerReceiverTest {

    @Test
    fun collectNowStoresTheDeviceDataThenRunsThePendingCallback() {
        val app = RuntimeEnvironment.getApplication()
        val server = StandInServer().start(0)
        try {
            if (XpointSdk.instanceUnsafe == null) {
                if (ServiceRegistry.instance == null) ServiceRegistry.install(app, SdkSettings(server.baseUrl, { "device-1" }))
                XpointSdk.getInstance()
            }
            val collector = (XpointSdk.instanceUnsafe!!.cs as CollectorServiceImpl).deviceDataCollector
            val deviceInfo = collector.signals.store(DataCollectionErrorType.DEVICEINFO)
            var calls = 0
            val start = System.currentTimeMillis()
            collector.callbacks.pendingCallback.set { calls++ }

            // Another action is ignored
            CollectTriggerReceiver().onReceive(app, Intent("other"))
            assertNull(deviceInfo.collectSinceOrNull(start))
            assertEquals(0, calls)

            CollectTriggerReceiver().onReceive(app, Intent(StringDecoder.decode(-6411508934268L, StringTable.values)))
            val row = deviceInfo.collectSinceOrNull(start)!!.single() as DeviceItem
            assertEquals(android.os.Build.MODEL, row.model)
            assertEquals(1, calls)
        } finally {
            server.stop()
        }
    }
}
