/*
 * Holds the serializable outcome of one check: its status, any errors, when and how to check next,
 * a token and the reported place. The secondary constructor always sets nextCheckType to INTERVAL,
 * so callers outside the module never choose it. The helper members read only status and errors to
 * give a yes/no flag and joined text.
 */
package tech.solnovia.sdk

import kotlinx.serialization.Serializable
import tech.solnovia.dto.CheckRequestType

@Serializable
data class CheckResult(
    val requestId: String? = null,
    val status: CheckResponseStatus,
    val errors: List<CheckResponseError>? = null,
    val nextCheckInterval: Int,
    internal val nextCheckType: CheckRequestType,
    val jwt: String?,
    val jurisdictionArea: XpointSdkApi.JurisdictionArea? = null,
    val userId: String?,
    val clientId: String?,
    val country: String?,
    val state: String?,
    val latitude: Double?,
    val longitude: Double?,
) {
    /**
     * Every result built here has nextCheckType INTERVAL and nextCheckInterval 0 unless given, and
     * jurisdictionArea is left at its default null.
     */
    constructor(
        requestId: String? = null,
        status: CheckResponseStatus,
        errors: List<CheckResponseError>? = null,
        nextCheckInterval: Int = 0,
        jwt: String? = null,
        userId: String? = null,
        clientId: String? = null,
        country: String? = null,
        state: String? = null,
        latitude: Double? = null,
        longitude: Double? = null,
    ) : this(
        requestId = requestId,
        status = status,
        errors = errors,
        nextCheckInterval = nextCheckInterval,
        nextCheckType = CheckRequestType.INTERVAL,
        jwt = jwt,
        userId = userId,
        clientId = clientId,
        country = country,
        state = state,
        latitude = latitude,
        longitude = longitude,
    )

    val allowed: Boolean get() = status == CheckResponseStatus.ALLOWED

    fun errorDescription(): String {
        // Descriptions are separated by a blank line; both null errors and an empty list give an
        // empty string.
        return errors?.joinToString("\n\n") { it.description } ?: ""
    }

    fun errorDescriptionWithCodes(): String {
        // Each entry keeps a trailing space, so codes 1 and 2 give "Error 1: a " and "Error 2: b "
        // joined by a blank line.
        return errors?.joinToString("\n\n") { "Error ${it.code}: ${it.description} " } ?: ""
    }
}
