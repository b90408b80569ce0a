/*
 * Bundles many unrelated one-argument callbacks into one Function1 class: each instance keeps a
 * target captured at construction and a selector, and invoke casts both the target and its
 * argument to what that selector's branch expects. The branches cover Room statement binding,
 * WorkManager status queries, Ktor plugin installation and job cancellation, kotlinx.serialization
 * descriptor building, and small file, log and formatting helpers. Branches share no state;
 * passing an argument of the wrong type fails at the cast.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package androidx.room

import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.work.WorkQuery
import androidx.work.impl.WorkDatabase
import androidx.work.impl.utils.StatusRunnable
import app.strings.StringDecoder
import app.strings.StringTable
import co.touchlab.kermit.Severity
import core.FileLoader
import core.LineLogger
import core.TimedEntry
import db.BoundQuery
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpCallValidatorConfig
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.PLUGIN_INSTALLED_LIST
import io.ktor.client.plugins.ResponseException
import io.ktor.util.Attributes
import java.io.Closeable
import java.io.IOException
import java.util.UUID
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.io.Source
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import okio.FileSystem
import okio.buffer
import tech.solnovia.sdk.StateStore

// Shared function object; the selector picks which lambda body runs against the target.
class SelectorFunction(
    val target: Any?,
    val selector: Int
) : Function1<Any?, Any?> {

    /**
     * Builds the selector-15 callback around a client; the second argument is not stored.
     */
    constructor(client: HttpClient, extra: HttpClientEngine) : this(client, 15)

    override fun invoke(p0: Any?): Any? {
        // Selectors outside 0..26 fall through to the polymorphic descriptor branch at the end.
        return when (selector) {
            0 -> {
                (target as RoomConnectionManager).supportDatabase = p0 as SupportSQLiteDatabase
                Unit
            }
            1 -> (target as RoomDatabase).createOpenHelper(p0 as DatabaseConfiguration)
            2 -> {
                val statement = p0 as SQLiteStatement
                (target as SelectorFunction).invoke(BindOnlySQLiteStatement(statement))
                Unit
            }
            3 -> {
                val statement = p0 as SQLiteStatement
                val query = target as BoundQuery
                val argCount = query.argCount
                // Binding types: 1 null, 2 long, 3 double, 4 text, 5 blob.
                for (index in 1..argCount) {
                    // SQLite parameters are one-based, so the binding arrays are read at the same
                    // index up to argCount inclusive. A type code outside 1..5 leaves that
                    // parameter unbound, and text or blob slots must be non-null or requireNotNull
                    // throws.
                    when (query.bindingTypes[index]) {
                        1 -> statement.bindNull(index)
                        2 -> statement.bindLong(index, query.longBindings[index])
                        3 -> statement.bindDouble(index, query.doubleBindings[index])
                        4 -> statement.bindText(index, requireNotNull(query.stringBindings[index]))
                        5 -> statement.bindBlob(index, requireNotNull(query.blobBindings[index]))
                    }
                }
                Unit
            }
            4 -> StatusRunnable.forUUID(target as UUID, p0 as WorkDatabase)
            5 -> StatusRunnable.forWorkQuerySpec(target as WorkQuery, p0 as WorkDatabase)
            6 -> StatusRunnable.forStringIds(target as List<*>, p0 as WorkDatabase)
            7 -> {
                val lastValue = p0 as Map<*, *>
                // Works on a copy so the caller's map is not mutated; e.g. {a=1, b=2} with target
                // a yields {b=2}, and an absent key yields an equal copy.
                val copy = HashMap<Any?, Any?>(lastValue)
                copy.remove(target)
                copy
            }
            8 -> {
                // The installed-plugins attribute set is created on first use, so the first plugin
                // installed on a client also creates it.
                val scope = p0 as HttpClient
                @Suppress("UNCHECKED_CAST")
                val attributes = scope.attributes.computeIfAbsent(
                    PLUGIN_INSTALLED_LIST,
                    { Attributes(true) },
                )
                @Suppress("UNCHECKED_CAST")
                val plugin = target as HttpClientPlugin<Any, Any>
                // The plugin is prepared with its default configuration. Prepared data is recorded
                // under the key only after install returns.
                val pluginData = plugin.prepare {}
                plugin.install(pluginData, scope)
                attributes.put(plugin.key, pluginData)
                Unit
            }
            9 -> StateStore.applyMap(
                target as StateStore,
                p0 as Map<*, *>,
            )
            // An element that is the collection itself prints as a placeholder instead of
            // recursing while the collection renders itself.
            10 -> if (p0 === target as AbstractCollection<*>) "(this Collection)" else p0.toString()
            11 -> {
                val projection = p0 as KTypeProjection
                // A null variance marks the star projection; otherwise the type string gets a
                // variance prefix, so an IN projection whose type renders as T becomes "in T".
                if (projection.variance == null) {
                    "*"
                } else {
                    val type = projection.type
                    val typeString = type.toString().removeSuffix(" (Kotlin reflection is not available)")
                    when (projection.variance) {
                        KVariance.INVARIANT -> typeString
                        KVariance.IN -> "in $typeString"
                        KVariance.OUT -> "out $typeString"
                        // Unreachable after the null check above; the when over a nullable enum
                        // still needs the branch.
                        null -> throw NoWhenBranchMatchedException()
                    }
                }
            }
            12 -> {
                (p0 as ClassSerialDescriptorBuilder).annotations = (target as KSerializer<*>).descriptor.annotations
                Unit
            }
            13 -> (target as SerialDescriptor).let { it.getElementName(p0 as Int) + ": " + it.getElementDescriptor(p0).serialName }
            14 -> {
                val descriptor = (target as KSerializer<*>).descriptor
                for (i in 0 until descriptor.elementsCount) {
                    (p0 as ClassSerialDescriptorBuilder).element(descriptor.getElementName(i), descriptor.getElementDescriptor(i), descriptor.getElementAnnotations(i), descriptor.isElementOptional(i))
                }
                Unit
            }
            15 -> {
                // Only a non-null cause cancels the client's engine; completion with null does
                // nothing.
                if ((p0 as Throwable?) != null) {
                    (target as HttpClient).engine.cancel()
                }
                Unit
            }
            16 -> {
                (target as Closeable?)?.close()
                Unit
            }
            17 -> {
                val validator = p0 as HttpCallValidatorConfig
                // The validator inherits the client's expectSuccess setting before its response
                // validator is added.
                validator.expectSuccess = (target as HttpClientConfig<*>).expectSuccess
                validator.validateResponse { response ->
                    if (response.status.value >= 300) throw ResponseException(response, response.status.toString())
                }
                Unit
            }
            18 -> {
                (target as CompletableJob).complete()
                Unit
            }
            19 -> {
                val cause = p0 as Throwable?
                val logger = LineLogger.logging.getLogger()
                val requestJob = target as CompletableJob
                // A failed engine keeps its error as the cancellation cause; normal engine
                // completion takes the other path.
                if (cause != null) {
                    logger.v("Cancelling request because engine Job failed with error: $cause")
                    requestJob.cancel(CancellationException("Engine failed", cause))
                } else {
                    logger.v("Cancelling request because engine Job completed")
                    requestJob.complete()
                }
                Unit
            }
            20 -> {
                (target as DisposableHandle).dispose()
                Unit
            }
            21 -> {
                (target as Job).cancel(null)
                Unit
            }
            22 -> {
                val buffer = p0 as Source
                @Suppress("UNCHECKED_CAST")
                val consumer = target as Function1<Byte, *>
                // Feeds every remaining byte to the consumer.
                while (!buffer.exhausted()) {
                    consumer.invoke(buffer.readByte())
                }
                true
            }
            23 -> {
                @Suppress("UNCHECKED_CAST")
                (target as ArrayList<String>).add(p0 as String)
                Unit
            }
            24 -> {
                val line = p0 as String?
                if (line == null) {
                    // A null line is treated as an I/O failure rather than skipped.
                    throw IOException()
                }
                val logger = LineLogger.logging.getLogger()
                val debug = Severity.Debug
                // The message is built and logged only when the configured level is Debug or
                // lower.
                if (logger.config.minSeverity.compareTo(debug) <= 0) {
                    logger.processLog(debug, logger.tag, null, StringDecoder.decode(-18394467690108L, StringTable.strings) + line)
                }
                Unit
            }
            25 -> {
                val fileName = p0 as String
                val store = (target as FileLoader).store
                // Only opening the file is guarded; lines are read lazily until readUtf8Line
                // returns null, so read errors surface while the caller iterates. The file is
                // closed after its last line or a read error.
                val result = runCatching {
                    val path = store.directory / fileName
                    val source = FileSystem.SYSTEM.source(path).buffer()
                    sequence {
                        source.use {
                            while (true) {
                                yield(source.readUtf8Line() ?: break)
                            }
                        }
                    }
                }
                // A file that cannot be opened yields an empty sequence after the message is
                // printed.
                if (result.exceptionOrNull() != null) {
                    println("Failure opening $fileName")
                }
                result.getOrElse { emptySequence() }
            }
            26 -> {
                val entry = p0 as TimedEntry
                val name = entry.name
                val currentTimeMillis = System.currentTimeMillis()
                // Remaining lifetime in whole seconds, truncated by Long division; e.g. 5,500 ms
                // ahead prints "name: 5", and an entry expired by over a second shows a negative
                // number.
                name + ": " + (entry.expiresAt - currentTimeMillis) / 1000
            }
            else -> {
                // Describes the value as two elements, a String type tag then a contextual
                // descriptor named after the base class, and copies the serializer's annotations
                // onto the class descriptor.
                val builder = p0 as ClassSerialDescriptorBuilder
                builder.element("type", String.serializer().descriptor)
                val serializer = target as PolymorphicSerializer<*>
                builder.element(
                    "value",
                    buildSerialDescriptor(
                        "kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">",
                        SerialKind.CONTEXTUAL,
                    ),
                )
                builder.annotations = serializer.descriptor.annotations
                Unit
            }
        }
    }
}
