package app.sync

import kotlin.jvm.internal.AdaptedFunctionReference

import tech.solnovia.sdk.CheckSession
import tech.solnovia.sdk.NetworkMonitor

// Adapted reference: variant 0 runs ConnectionChecker.check, variant 1 NetworkMonitor.onNetworkChange,
// any other variant sends a trace route through DeviceDataCollector.
internal class ActionDispatchRef(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val variant: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), suspend (Any?) -> Unit {

    /**
     * Trace-route form: arity 2 counts the session plus the continuation, and variant 2 selects
     * the DeviceDataCollector branch.
     */
    constructor(collector: DeviceDataCollector) : this(
        2,
        collector,
        DeviceDataCollector::class.java,
        "sendTraceRoute",
        "sendTraceRoute(Ltech/solnovia/sdk/Session;)V",
        4,
        2,
    )

    override suspend fun invoke(p1: Any?) {
        // Casts assume receiver and argument match the variant; a mismatch throws
        // ClassCastException.
        when (variant) {
            0 -> (receiver as ConnectionChecker).check(p1 as CheckSession)
            1 -> (receiver as NetworkMonitor).onNetworkChange(p1 as Boolean)
            else -> (receiver as DeviceDataCollector).traceRouteSender.send(p1 as CheckSession)
        }
    }
}
