// Stand-in for the AppCompat library's menu model (AAR only).
package menu

open class MenuModel {
    open fun getRootMenu(): MenuModel = this

    open fun close(allMenusAreClosing: Boolean) {
    }
}
