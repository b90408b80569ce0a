package devicedata

import app.sync.ConfigLoader

/**
 * Holds what loads the advertising id.
 */
class DeviceCollector(val aaidProvider: ConfigLoader)
