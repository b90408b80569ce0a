package app.sync

/**
 * Starts and stops the device side of the SDK.
 */
open class SdkController(
    environment: CheckEnvironment,
    serviceFactory: ServiceFactory,
    actionScheduler: SessionMonitor,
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
