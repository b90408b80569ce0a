package util

import android.os.Build

object MediaUtil {
    // The running SDK level; settable so support can be checked for another level.
    @JvmField
    var sdkInt: Int = Build.VERSION.SDK_INT
}
