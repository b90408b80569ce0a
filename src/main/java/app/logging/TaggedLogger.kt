/*
 * Gives each subclass a Logger that shares the config of CompositeLoggers.logger, tagged with the
 * runtime class name.
 */
package app.logging

import co.touchlab.kermit.Logger

open class TaggedLogger {

    @get:JvmName("logger")
    val logger: Logger

    init {
        val className = javaClass.name.let { className ->
            when {
                // Example: app.FooKt$bar gives app.Foo, and app.Foo$Inner also gives app.Foo.
                className.contains("Kt\$") -> className.substringBefore("Kt\$")
                className.contains("\$") -> className.substringBefore("\$")
                else -> className
            }
        }
        val base = CompositeLoggers.logger
        logger = Logger(base.config, className)
    }

    fun getLogger(): Logger = logger
}
