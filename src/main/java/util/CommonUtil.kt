/*
 * Holds one shared empty byte array; ByteCursor starts on it before any reset.
 */
package util

object CommonUtil {
    @JvmField
    val EMPTY_BYTES = ByteArray(0)
}
