// Stand-in for Flutter's view helpers.
package io.flutter.util

import android.view.View

class ViewUtils {
    interface ViewVisitor {
        fun run(view: View): Boolean
    }

    companion object {
        @JvmStatic
        fun a(view: View): Boolean = view.hasFocus()
    }
}
