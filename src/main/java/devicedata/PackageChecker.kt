package devicedata

import android.content.Context
import android.content.pm.PackageManager

/**
 * Keeps the package manager of the context given at construction.
 */
class PackageChecker(context: Context) {
    val packageManager: PackageManager = context.getPackageManager()

    companion object {
        private val logHolder = LogHolder()
    }
}
