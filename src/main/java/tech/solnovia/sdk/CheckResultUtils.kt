/*
 * Helpers that read the first error text of a CheckResult and build a denied result.
 */
package tech.solnovia.sdk

import app.logging.TaggedLogger
import tech.solnovia.dto.CheckRequestType

internal object CheckResultUtils : TaggedLogger() {

    /**
     * Yields the fixed text when errors is null or empty, or when the first error has no
     * description.
     */
    fun firstErrorDescription(result: CheckResult): String =
        result.errors?.firstOrNull()?.description ?: "No description"

    fun denied(error: CheckResponseError): CheckResult =
        CheckResult(requestId = null,
            status = CheckResponseStatus.DENIED,
            errors = listOf(error),
            nextCheckInterval = 0,
            nextCheckType = CheckRequestType.FORCE,
            jwt = null,
            userId = null,
            clientId = null,
            country = null,
            state = null,
            latitude = null,
            longitude = null
        )
}
