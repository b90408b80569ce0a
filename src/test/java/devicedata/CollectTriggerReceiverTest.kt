/*
 * Sends CollectTriggerReceiver an unrelated action and then the action read from the string table.
 * The second broadcast must store a DeviceItem carrying the build's model into the collector's
 * device-info store. It must also run the collector's pending callback exactly once.
 */
package devicedata

import android.content.Intent
import app.strings.StringTable
import app.sync.DataCollectionErrorType
import app.strings.StringDecoder
import dto.DeviceItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tech.solnovia.sdk.SdkUnderTest
import tech.solnovia.sdk.XpointSdk

@RunWith(RobolectricTestRunner::class)
class CollectTriggerReceiverTest {

    @Test
    fun collectNowStoresTheDeviceDataThenRunsThePendingCallback() {
        val app = RuntimeEnvironment.getApplication()
        // Read only for its side effect of setting up the SDK before instanceUnsafe is used below.
        SdkUnderTest.sdk
        val collector = XpointSdk.instanceUnsafe!!.services.deviceDataCollector
        val deviceInfo = collector.signals.store(DataCollectionErrorType.DEVICEINFO)
        var calls = 0
        // Rows are later filtered from this time on, so rows stored before the test are not picked
        // up.
        val start = System.currentTimeMillis()
        collector.callbacks.pendingCallback.set { calls++ }
        try {
            // Another action is ignored
            CollectTriggerReceiver().onReceive(app, Intent("other"))
            assertEquals(0, calls)

            CollectTriggerReceiver().onReceive(app, Intent(StringDecoder.decode(-6411508934268L, StringTable.values)))
            val row = deviceInfo.collectSinceOrNull(start)!!.filterIsInstance<DeviceItem>().first()
            assertEquals(android.os.Build.MODEL, row.model)
            assertEquals(1, calls)
        } finally {
            // The pending callback is shared state; clearing it in finally keeps it from reaching
            // other tests.
            collector.callbacks.pendingCallback.set(null)
        }
    }
}
