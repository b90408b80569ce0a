// Stands in for appcompat's Toolbar: its menu host helper and menu item click listener.
package androidx.appcompat.widget

import android.view.MenuItem

class Toolbar(@JvmField val menuHostHelper: MenuHost) {

    @JvmField
    var onMenuItemClickListener: Any? = null

    fun interface MenuHost {
        fun onMenuItemSelected(item: MenuItem): Boolean
    }
}
