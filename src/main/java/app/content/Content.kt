package app.content

import io.ktor.http.ContentType

// An outgoing body already encoded to bytes.
abstract class Content {
    abstract val contentType: ContentType
    abstract val bytes: ByteArray
    abstract val size: Long
}
