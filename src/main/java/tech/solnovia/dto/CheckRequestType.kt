/*
 * Classifies why a check was requested and derives the license tier and flags from that reason.
 * Only FORCE maps to the LITE license. WAGERING_RESTART reports WAGERING_START as its trueType and
 * is the only region change.
 */
package tech.solnovia.dto

import dto.LicenseType

enum class CheckRequestType {
    FORCE,
    INTERVAL,
    FORCE_CHANGE_IP,
    BORDER_PROXIMITY,
    WAGERING_START,
    WAGERING_RESTART,
    JURISDICTION_AREA,
    UNKNOWN;

    val license: LicenseType
        get() = when (this) {
            FORCE -> LicenseType.LITE
            else -> LicenseType.FULL
        }

    val trueType: CheckRequestType
        get() = if (this == WAGERING_RESTART) WAGERING_START else this

    val isFirstCheck: Boolean
        get() = this in listOf(
            WAGERING_START,
            WAGERING_RESTART,
        )

    val isForceCheck: Boolean
        get() = this in listOf(
            WAGERING_RESTART,
            WAGERING_START,
            FORCE_CHANGE_IP,
            FORCE,
        )

    val isRegionChange: Boolean
        get() = this == WAGERING_RESTART
}
