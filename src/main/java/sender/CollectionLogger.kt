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

    fun log(level: Severity, tag: String, message: String, throwable: Throwable?) = log(level, tag, throwable, message)

    fun processLog(level: Severity, tag: String, message: String, throwable: Throwable?) = processLog(level, tag, throwable, message)

    fun error(message: String, throwable: Throwable?) = e(message, throwable)

    fun log(message: String) = d(message)

    fun log(level: Severity, message: () -> String) = logBlock(level, tag, null, message)
}
