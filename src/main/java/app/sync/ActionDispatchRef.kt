package app.sync

import tech.solnovia.sdk.CheckSession
import tech.solnovia.sdk.XpointSdkImpl

// Variant 0 runs ConnectionChecker.check, variant 1 XpointSdkImpl.onNetworkChange,
// any other variant sends a trace route through DeviceDataCollector.
internal class ActionDispatchRef(
    private val receiver: Any?,
    private val variant: Int,
) : suspend (Any?) -> Unit {

    /** Trace-route form: variant 2 selects the DeviceDataCollector branch. */
    constructor(collector: DeviceDataCollector) : this(collector, 2)

    override suspend fun invoke(argument: Any?) {
        // Casts assume receiver and argument match the variant; a mismatch throws
        // ClassCastException.
        when (variant) {
            0 -> (receiver as ConnectionChecker).check(argument as CheckSession)
            1 -> (receiver as XpointSdkImpl).onNetworkChange(argument as Boolean)
            else -> (receiver as DeviceDataCollector).traceRouteSender.startTrace(argument as CheckSession)
        }
    }
}
