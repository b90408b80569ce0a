package qa

import app.logging.TaggedLogger

// Platform hooks; j logs a leaked call with its call-site trace.
class n_2 : TaggedLogger() {
    fun j(stackTrace: Any?, message: String) {
        getLogger().w(message, stackTrace as? Throwable)
    }

    companion object {
        @JvmField val a = n_2()
    }
}
