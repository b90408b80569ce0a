/*
 * Returns a fresh random (version 4) UUID in its standard text form.
 */
package util

import java.util.UUID

fun randomId(): String = UUID.randomUUID().toString()
