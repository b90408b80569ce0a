package app.sync

import dto.TraceRouteItem
import kotlinx.serialization.Serializable

@Serializable
class TraceRouteResponse(val checkRequestId: String?, val traces: List<List<TraceRouteItem>>)
