/*
 * The idle result that a session starts from and goes back to on reset.
 */
package tech.solnovia.sdk

internal object SessionDefaults {
    val defaultResult = CheckResult(status = CheckResponseStatus.IDLE)
}
