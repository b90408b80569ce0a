/*
 * Two license levels, LITE and FULL, serialized by their constant names.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable
enum class LicenseType { LITE, FULL }
