// Stand-in for the app-events start-up: creates the one executor.
package analytics

import java.util.concurrent.Executors

object AppEventsInitializer {
    @JvmStatic
    fun initialize() {
        if (AppEventsExecutor.executor == null) {
            AppEventsExecutor.executor = Executors.newSingleThreadExecutor { r ->
                Thread(r, "AppEvents").apply { isDaemon = true }
            }
        }
    }
}
