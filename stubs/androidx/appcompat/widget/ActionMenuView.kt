// Stands in for appcompat's ActionMenuView: its menu callback (D) and item listener (I).
package androidx.appcompat.widget

import menu.MenuCallback

class ActionMenuView {

    @JvmField
    var D: MenuCallback? = null

    @JvmField
    var I: Any? = null
}
