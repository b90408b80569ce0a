package app.sync

import kotlinx.serialization.Serializable

@Serializable
class TraceRouteResponse(val checkRequestId: String?, val traces: List<List<String>>)
