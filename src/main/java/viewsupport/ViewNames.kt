/*
 * Returns a view's transition name, which is null when none was set.
 */
package viewsupport

import android.view.View

object ViewNames {
    fun nameOf(view: View): String? = view.transitionName
}
