// Stand-in for the host SDK's session reporter: records each start and end.
package sessions

import android.content.Context
import tracking.SessionState

object SessionReporter {
    @JvmField
    val reports = mutableListOf<String>()

    @JvmStatic
    fun reportStart(context: Context, activityName: String, appId: String?) {
        reports.add("start $activityName")
    }

    @JvmStatic
    fun reportEnd(activityName: String, state: SessionState?, appId: String?) {
        reports.add("end $activityName ${state?.interruptionCount}")
    }
}
