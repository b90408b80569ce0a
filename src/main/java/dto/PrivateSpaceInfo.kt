/*
 * Four required boolean flags about a profile and its restrictions, serialized by
 * PrivateSpaceInfoSerializer.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable(with = PrivateSpaceInfoSerializer::class)
data class PrivateSpaceInfo(
    val isProfile: Boolean,
    val isNotManagedProfile: Boolean,
    val hasBluetoothSharingRestriction: Boolean,
    val hasWallpaperSettingRestriction: Boolean,
)
