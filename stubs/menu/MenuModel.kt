// Stands in for appcompat's menu builder: a menu that can be closed.
package menu

open class MenuModel {

    @JvmField
    var closed = false

    open fun getRootMenu(): MenuModel {
        return this
    }

    open fun close(allMenusAreClosing: Boolean) {
        closed = true
    }
}
