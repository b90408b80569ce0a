/*
 * Describes a device's brand, model and OS version, with an optional API level.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable(with = DeviceInfoSerializer::class)
data class DeviceInfo(
    val brand: String,
    val model: String,
    val osVersion: String,
    val apiLevel: Int? = null,
)
