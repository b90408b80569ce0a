// Stand-in for the device's trace route tool: without raw sockets it times TCP connects to each target, as one hop.
package app.sync

import dto.TraceRouteItem
import dto.TraceRouteRequest
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI

object TraceRouteClient {
    private const val TIMEOUT_MS = 2000

    /** One hop list per target: the resolved target with three connect round trips; empty when it does not resolve. */
    fun fetchRoutes(request: TraceRouteRequest): List<List<TraceRouteItem>> = request.traceRouteInfo.map { target ->
        // A target is a URL or a bare host name
        val uri = runCatching { URI(if ("://" in target) target else "tcp://$target") }.getOrNull()
        val host = uri?.host
        val address = host?.let { runCatching { InetAddress.getByName(it) }.getOrNull() }
        if (address == null) {
            emptyList()
        } else {
            val port = uri.port.takeIf { it > 0 } ?: if (uri.scheme == "http") 80 else 443
            val rtts = List(3) { connectMillis(InetSocketAddress(address, port)) }
            listOf(TraceRouteItem(1, rtts[0], rtts[1], rtts[2], host, address.hostAddress))
        }
    }

    // Round trip of a TCP handshake in ms; null when the connect fails
    private fun connectMillis(address: InetSocketAddress): Double? = runCatching {
        val start = System.nanoTime()
        Socket().use { it.connect(address, TIMEOUT_MS) }
        (System.nanoTime() - start) / 1_000_000.0
    }.getOrNull()
}
