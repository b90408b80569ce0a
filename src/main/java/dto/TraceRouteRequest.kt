/*
 * Carries trace route entries, a timestamp, client info and a target string. Serialization goes
 * through TraceRouteRequestSerializer, and the companion object holds a lazily created serializer
 * array.
 */
package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@Serializable(with = TraceRouteRequestSerializer::class)
public data class TraceRouteRequest(
  public val traceRouteInfo: List<TraceRouteInfo>,
  public val timestamp: Long,
  public val clientInfo: ClientInfo,
  public val target: String,
) {
    companion object {
        val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { ListSerializer(String.serializer()) })
    }
}
