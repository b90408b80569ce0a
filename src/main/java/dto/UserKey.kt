package dto

import kotlinx.serialization.Serializable

/** Whose rows an upload carries. */
@Serializable(with = UserKeySerializer::class)
data class UserKey(
    val deviceId: String,
    val userId: String,
    val clientBrand: String? = null,
    val jurisdictionArea: JurisdictionArea? = null,
)
