// Stand-in for the device's network-type monitor: the last type seen.
package util

class NetworkTypeMonitor {
    var networkType: Int = 0

    fun currentNetworkType(): Int = networkType
}
