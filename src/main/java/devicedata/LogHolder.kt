package devicedata

import app.logging.CompositeLoggers
import sender.CollectionLogger

/**
 * Holds a logger tagged with the class that creates the holder, writing to the global log
 * configuration like every tagged logger.
 */
class LogHolder {
    val logger = CollectionLogger(
        CollectionLogger.Config(CompositeLoggers.logger.config),
        // The creating class's outer name, as TaggedLogger names its loggers.
        Throwable().stackTrace[1].className.substringBefore('$').removeSuffix("Kt"),
    )

    companion object {
        // A short label for log lines: the class and identity, never the contents.
        fun tagOf(instance: Any): String = "${instance.javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(instance))}"
    }
}
