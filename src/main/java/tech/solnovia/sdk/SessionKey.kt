package tech.solnovia.sdk

import app.sync.EnvironmentType

/**
 * Key identifying a client session.
 */
data class SessionKey(
    val clientKey: String,
    val userId: String,
    val sessionId: String?,
    val clientBrand: String?,
    val environmentType: EnvironmentType,
    val jurisdictionArea: XpointSdkApi.JurisdictionArea?
)
