/*
 * Holds a preferred jurisdiction area, candidate areas and debug info, and every field has a
 * default.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable
public data class JurisdictionAreaResponse internal constructor(
  public val preferableArea: JurisdictionArea? = null,
  public val candidateAreas: List<JurisdictionArea> = emptyList(),
  public val debugInfo: DebugInfo? = null,
)
