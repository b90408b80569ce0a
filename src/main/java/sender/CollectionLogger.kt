package sender

import co.touchlab.kermit.Logger
import co.touchlab.kermit.LoggerConfig
import co.touchlab.kermit.Severity

/**
 * A kermit logger that also takes the call forms the data-collection code writes: message before
 * throwable, `error`, a plain `log(message)` and `log(level) { message }`.
 */
class CollectionLogger(config: Config, tag: String) : Logger(config, tag) {

    class Config(base: LoggerConfig) : LoggerConfig by base {
        val minLevel: Severity get() = minSeverity
    }

    override val config: Config get() = super.config as Config

    fun log(level: Severity, tag: String, message: String, t: Throwable?) = log(level, tag, t, message)

    fun processLog(level: Severity, tag: String, message: String, t: Throwable?) = processLog(level, tag, t, message)

    fun error(message: String, t: Throwable?) = e(message, t)

    fun log(message: String) = d(message)

    fun log(level: Severity, message: () -> String) = logBlock(level, tag, null, message)
}
