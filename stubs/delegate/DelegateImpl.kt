// Stand-in for the AppCompat library's activity delegate (AAR only): the action mode state it keeps.
package delegate

import actions.ActionModeBase
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.Window
import android.widget.PopupWindow

class DelegateImpl(val window: Window, val subDecor: View?, val appCompatCallback: Any?) {
    var actionModeView: View? = null
    var actionModePopup: PopupWindow? = null
    val showActionModePopup = Runnable { }
    var fadeAnimation: ViewPropertyAnimator? = null
    var actionMode: ActionModeBase? = null
    var backCallbackRefreshes = 0

    fun refreshBackCallback() {
        backCallbackRefreshes++
    }
}
