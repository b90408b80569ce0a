/*
 * Holds the throwable that caused a failure; two instances are equal only when they hold the same
 * cause object.
 */
package storage

data class FailedState(val cause: Throwable)
