// Stands in for appcompat's tool-bar action bar's menu listener: it reaches the window callback.
package actionbar

import android.view.Window

class MenuClickHandler(@JvmField val actionBar: ActionBar) {

    class ActionBar(@JvmField val windowCallback: WindowCallback)

    class WindowCallback(@JvmField val callback: Window.Callback)
}
