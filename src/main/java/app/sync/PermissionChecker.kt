/*
 * True only when every listed permission is granted to the context; an empty list gives true.
 */
package app.sync

import android.content.Context
import android.content.pm.PackageManager
import compat.SystemServices

class PermissionChecker(private val context: Context) {
    fun hasPermissions(vararg permissions: String): Boolean =
        permissions.all { permission ->
            SystemServices.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
}
