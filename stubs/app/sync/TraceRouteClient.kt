// Stand-in for the device's trace route tool: no hops are measured here.
package app.sync

import dto.TraceRouteItem
import dto.TraceRouteRequest

object TraceRouteClient {
    /** One hop list per target, empty. */
    fun fetchRoutes(request: TraceRouteRequest): List<List<TraceRouteItem>> = request.traceRouteInfo.map { emptyList() }
}
