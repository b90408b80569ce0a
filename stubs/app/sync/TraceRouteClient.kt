// Stand-in for the device's trace route tool: no hops are measured here.
package app.sync

import dto.TraceRouteRequest

object TraceRouteClient {
    /** One hop list per target, empty. */
    fun fetchRoutes(request: TraceRouteRequest): List<List<String>> = listOf(emptyList())
}
