// Stands in for appcompat's menu callback: hands menu items and menu changes on.
package menu

import android.view.MenuItem

interface MenuCallback {
    fun dispatchMenuItem(root: MenuModel, menuItem: MenuItem): Boolean

    fun notifyMenuChanged(root: MenuModel)
}
