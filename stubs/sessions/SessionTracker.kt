// Stand-in for the host SDK's session holder.
package sessions

import tracking.SessionState

object SessionTracker {
    @JvmStatic
    var currentSession: SessionState? = null

    @JvmStatic
    var appId: String? = null
}
