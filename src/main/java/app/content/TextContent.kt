/*
 * Holds text as content, encoding it to bytes once at construction.
 */
package app.content

import codec.TextCodec
import io.ktor.http.ContentType
import io.ktor.http.charset

class TextContent(val text: String, override val contentType: ContentType) : Content() {
    /**
     * Uses UTF-8 when the content type declares no charset.
     */
    public override val bytes: ByteArray = TextCodec.encode(text, contentType.charset() ?: Charsets.UTF_8)

    override val size: Long
        get() = bytes.size.toLong()

    public override fun toString(): String = "TextContent[$contentType] \"${text.take(30)}\""
}
