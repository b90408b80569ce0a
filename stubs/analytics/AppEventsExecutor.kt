// Stand-in for the app-events executor holder.
package analytics

import java.util.concurrent.Executor

object AppEventsExecutor {
    @JvmStatic
    var executor: Executor? = null
}
