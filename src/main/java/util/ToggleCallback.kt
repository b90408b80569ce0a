/*
 * A single-method callback for a boolean result, usable as a Kotlin lambda.
 */
package util

fun interface ToggleCallback {
    fun onResult(enabled: Boolean)
}
