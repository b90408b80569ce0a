package platform

import app.logging.TaggedLogger

// Platform hooks; logCloseableLeak logs a leaked call with its call-site trace.
class Platform : TaggedLogger() {
    fun logCloseableLeak(stackTrace: Any?, message: String) {
        getLogger().w(message, stackTrace as? Throwable)
    }

    companion object {
        @JvmField val instance = Platform()
    }
}
