package tech.solnovia.sdk

import kotlinx.serialization.Serializable
import tech.solnovia.dto.CheckRequestType

/**
 * Only requestId, errors and jurisdictionArea may be absent when decoding; other nullable fields
 * must be present, possibly null.
 */
@Serializable
internal data class CheckResult(
    val requestId: String? = null,
    val status: CheckResponseStatus,
    val errors: List<CheckResponseError>? = null,
    val nextCheckInterval: Int,
    val nextCheckType: CheckRequestType,
    val jwt: String?,
    val jurisdictionArea: XpointSdkApi.JurisdictionArea? = null,
    val userId: String?,
    val clientId: String?,
    val country: String?,
    val state: String?,
    val latitude: Double?,
    val longitude: Double?
)
