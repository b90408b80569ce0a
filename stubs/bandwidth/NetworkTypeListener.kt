// Stand-in for the media player's network-type listener.
package bandwidth

interface NetworkTypeListener {
    fun onNetworkTypeChanged(networkType: Int)
}
