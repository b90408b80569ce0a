package app.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import app.storage.ScanCache
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Watches the default network: [networkChanges] gets true when it comes up or changes and false
 * when it is lost, [connected] holds the current state, and the callback hears both.
 */
class ConnectionState(context: Context) {
    val callbackRef = ScanCache<((Boolean) -> Unit)?>(null)
    val connected = MutableStateFlow(true)
    val networkChanges = MutableSharedFlow<Boolean>(extraBufferCapacity = 16)

    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = update(true)
        override fun onLost(network: Network) = update(false)
    }

    init {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        manager?.registerDefaultNetworkCallback(networkCallback)
    }

    fun update(isConnected: Boolean) {
        connected.value = isConnected
        networkChanges.tryEmit(isConnected)
        callbackRef.ref.get()?.invoke(isConnected)
    }
}
