// Stand-in for the AppCompat library's action mode fade listener (AAR only).
package delegate

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import app.core.bridge.TaggedAdapter

class FadeOutListener(private val adapter: TaggedAdapter, private val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // kind 2: the action mode view fades out and is hidden
        if (kind == 2) {
            val host = adapter.second as DelegateImpl
            host.actionModeView?.visibility = View.GONE
            host.fadeAnimation?.setListener(null)
            host.fadeAnimation = null
        }
    }
}
