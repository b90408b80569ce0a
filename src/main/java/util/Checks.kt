package util

import android.util.Log

object Checks {
    @JvmStatic
    fun checkState(expression: Boolean) {
        if (!expression) {
            throw IllegalStateException()
        }
    }

    @JvmStatic
    fun logError(message: String, throwable: Throwable) {
        Log.e("Checks", message, throwable)
    }
}
