// Stands in for appcompat's ActionMenuView: its menu builder callback and menu item click listener.
package androidx.appcompat.widget

import menu.MenuCallback

class ActionMenuView {

    @JvmField
    var menuBuilderCallback: MenuCallback? = null

    @JvmField
    var onMenuItemClickListener: Any? = null
}
