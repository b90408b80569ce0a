// Stand-in for the app-events logger: records what it is asked to log.
package analytics

import android.content.Context
import android.os.Bundle

class EventLogger(val context: Context?, val applicationId: String?) {
    val logged = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(eventName: String, parameters: Bundle?) {
        logged.add(eventName to parameters)
        all.add(eventName to parameters)
    }

    fun logSdkEvent(parameters: Bundle?, eventName: String) {
        logged.add(eventName to parameters)
        all.add(eventName to parameters)
    }

    companion object {
        @JvmField
        val tag: String = "EventLogger"

        // Every event logged by any logger, for loggers made and dropped in one call.
        @JvmField
        val all = mutableListOf<Pair<String, Bundle?>>()
    }
}
