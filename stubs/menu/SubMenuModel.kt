// Stands in for appcompat's submenu builder: a menu opened from an item of its parent.
package menu

import android.view.MenuItem

class SubMenuModel(@JvmField val parentMenu: MenuModel, @JvmField val item: MenuItem?) : MenuModel() {

    override fun getRootMenu(): MenuModel {
        return parentMenu.getRootMenu()
    }
}
