// Stand-in for the host SDK's ad-measurement trigger registrar: a switch, a client and a URL.
package sandbox

import measurement.MeasurementClient

object TriggerRegistrar {
    @JvmField
    var enabled: Boolean = false

    @JvmField
    var client: MeasurementClient? = null

    @JvmField
    var triggerUrl: String? = null
}
