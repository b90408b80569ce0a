package dto

import kotlinx.serialization.Serializable

/**
 * No property has a default, so all four keys are required.
 */
@Serializable
public data class TraceRouteRequest(
  public val traceRouteInfo: List<TraceRouteInfo>,
  public val timestamp: Long,
  public val clientInfo: ClientInfo,
  public val target: String,
)
