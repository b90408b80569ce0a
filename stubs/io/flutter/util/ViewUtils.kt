// Stand-in for Flutter's ViewUtils (Flutter engine): view visiting and class matching.
package io.flutter.util

import android.view.View

object ViewUtils {
    fun interface ViewVisitor {
        fun run(view: View): Boolean
    }

    @JvmStatic
    fun a(view: View): Boolean = view.hasFocus()

    // True when the view is an instance of one of the classes.
    @JvmStatic
    fun b(classes: Array<Class<*>?>, view: View): Boolean = classes.any { it != null && it.isInstance(view) }
}
