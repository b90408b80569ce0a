/*
 * A named feature holding a list of raw JSON primitive values.
 */
package app.sync

import kotlinx.serialization.json.JsonPrimitive

data class Feature(
    val name: String,
    val values: List<JsonPrimitive>,
)
