package app.sync

/**
 * Starts and stops the device side of the SDK (also named EventHandler).
 */
open class SdkController(
    private val environment: CheckEnvironment,
    private val serviceFactory: ServiceFactory,
    private val actionScheduler: SessionMonitor,
) {
    /** Undoes what [installSendScheduler] set up. */
    open fun prepare() {
    }

    /** Sets up data collection. */
    open fun installSendScheduler() {
    }

    fun start() = installSendScheduler()

    fun onXPoint() = start()
}
