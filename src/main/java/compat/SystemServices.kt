package compat

import android.content.Context
import androidx.core.content.ContextCompat

object SystemServices {
    fun checkSelfPermission(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)
}
