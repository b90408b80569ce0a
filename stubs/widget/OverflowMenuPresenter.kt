// Stands in for appcompat's overflow menu presenter: its menu and the callback it reports to.
package widget

import menu.MenuModel
import menu.MenuPresenterCallback

class OverflowMenuPresenter {

    @JvmField
    var callback: MenuPresenterCallback? = null

    @JvmField
    var menu: MenuModel? = null
}
