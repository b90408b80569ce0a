// Stands in for appcompat's Toolbar: its menu host (O) and menu-item listener (Q).
package androidx.appcompat.widget

import android.view.MenuItem

class Toolbar(@JvmField val O: MenuHost) {

    @JvmField
    var Q: Any? = null

    fun interface MenuHost {
        fun a(item: MenuItem): Boolean
    }
}
