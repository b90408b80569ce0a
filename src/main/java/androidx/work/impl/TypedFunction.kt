/*
 * Builds a one-argument function whose behavior depends on type. Type 0 reports a worker failure
 * for a thrown exception. Any other type configures an HTTP request builder with headers from
 * ClientOptions and, when flag is set, a body and content type. The roles of owner, target and
 * extra depend on that choice.
 */
package androidx.work.impl

import androidx.work.ListenableWorker
import io.ktor.client.utils.EmptyContent
import io.ktor.http.content.OutgoingContent
import http.ContentTypes
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.InternalAPI
import kotlin.reflect.typeOf
import app.sync.ClientOptions
import app.sync.Stream

class TypedFunction(
    @JvmField val owner: Any?,
    @JvmField val flag: Boolean,
    @JvmField val target: Any?,
    @JvmField val extra: Any?,
    @JvmField val type: Int
) : Function1<Any?, Any?> {

    @OptIn(InternalAPI::class)
    override fun invoke(input: Any?): Any? {
        when (type) {
            0 -> {
                val job = extra as WorkerWrapper
                val exception = input as Throwable
                return WorkerWrapper.onWorkerFailure(
                    owner as ListenableWorker,
                    flag,
                    target as String,
                    job,
                    exception
                )
            }
            else -> {
                val builder = input as HttpRequestBuilder
                // Headers with null values are skipped; the others are appended as strings, so
                // values already on the builder are kept.
                for (e in (owner as ClientOptions).headers.entries) {
                    val key = e.key as String
                    val value = e.value
                    if (value != null) {
                        builder.headers.append(key, value.toString())
                    }
                }
                if (flag) {
                    val isStream = extra is Stream
                    val stream: Stream? = (if (isStream) extra else null) as Stream?
                    // A stream without a body sends nothing.
                    val body: Any? = if (stream != null) stream.lazyBody?.value ?: EmptyContent else extra
                    // Only a non-stream null extra reaches this branch and becomes EmptyContent
                    // typed as Any. A Stream whose lazy body is missing or null has already become
                    // EmptyContent and takes the OutgoingContent branch.
                    if (body == null) {
                        builder.body = EmptyContent
                        builder.bodyType = TypeInfo(
                            Any::class,
                            try {
                                typeOf<Any>()
                            } catch (t: Throwable) {
                                null
                            }
                        )
                    } else if (body is OutgoingContent) {
                        // An OutgoingContent carries its own content, so no bodyType is set.
                        builder.body = body
                        builder.bodyType = null
                    } else {
                        builder.body = body
                        builder.bodyType = TypeInfo(
                            Any::class,
                            try {
                                typeOf<Any>()
                            } catch (t: Throwable) {
                                null
                            }
                        )
                    }
                    // The content type follows the original body, not the unwrapped stream value.
                    val contentType: ContentType = when {
                        // For example, a String extra is sent as itself with TEXT and a ByteArray
                        // with BINARY. Any Stream gets BINARY even when its body is empty.
                        isStream -> ContentTypes.BINARY
                        extra is ByteArray -> ContentTypes.BINARY
                        extra is String -> ContentTypes.TEXT
                        // No body, an already built one or any other object: its content type
                        // is its own.
                        else -> return Unit
                    }
                    // Existing Content-Type values are replaced, so exactly one value remains.
                    builder.headers[HttpHeaders.ContentType] = contentType.toString()
                }
            }
        }
        // Type 0 returns the failure result; every other path returns Unit.
        return Unit
    }
}
