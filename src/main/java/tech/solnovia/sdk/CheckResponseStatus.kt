/*
 * Check outcome states; only ALLOWED reports allowed as true.
 */
package tech.solnovia.sdk

enum class CheckResponseStatus {
    IDLE,
    WAITING,
    ALLOWED,
    DENIED;

    val allowed: Boolean
        get() = this == ALLOWED
}
