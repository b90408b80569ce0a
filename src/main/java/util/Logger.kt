/*
 * Writes error messages and optional throwables to Android's log under tag "Media".
 */
package util

import android.util.Log

object Logger {
    private const val TAG = "Media"

    fun error(message: String, throwable: Throwable?) {
        Log.e(TAG, message, throwable)
    }
}
