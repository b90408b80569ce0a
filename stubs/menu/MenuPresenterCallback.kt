// Stands in for appcompat's menu presenter callback.
package menu

interface MenuPresenterCallback {
    fun onMenuModeChange(menu: MenuModel, allMenusAreClosing: Boolean)

    fun onSubMenuSelected(subMenu: MenuModel): Boolean
}
