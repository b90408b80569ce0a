// Stand-in for the device's platform version.
package util

import android.os.Build

object Platform {
    @JvmStatic
    val sdkInt: Int get() = Build.VERSION.SDK_INT
}
