// Stand-in for the AndroidX core library's view insets helper (AAR only).
package compat

import android.view.View

object InsetsAccess {
    fun requestApplyInsets(view: View?) {
        view?.requestApplyInsets()
    }
}
