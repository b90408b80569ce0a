// Stand-in for the AndroidX core library's view animation helper (AAR only).
package compat

import android.view.View
import android.view.ViewPropertyAnimator

object ViewAccess {
    fun animate(view: View?): ViewPropertyAnimator = view!!.animate()
}
