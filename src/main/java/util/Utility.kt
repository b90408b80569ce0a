/*
 * Reads the app's display label through its package manager, as a String.
 */
package util

import android.content.Context

object Utility {
    fun getAppName(context: Context): String = context.applicationInfo.loadLabel(context.packageManager).toString()
}
