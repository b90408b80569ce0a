package http

import io.ktor.http.ContentType

// Content types of request bodies: bytes and streams, and text.
object ContentTypes {
    val BINARY: ContentType = ContentType.Application.OctetStream
    val TEXT: ContentType = ContentType.Text.Plain
}
