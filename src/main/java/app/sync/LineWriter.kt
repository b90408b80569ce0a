/*
 * Streams every element of the source into a ktor request body as UTF-8 text, each followed by a
 * newline.
 */
package app.sync

import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.writeStringUtf8

class LineWriter(private val lines: Stream) : OutgoingContent.WriteChannelContent() {
    override suspend fun writeTo(channel: ByteWriteChannel) {
        for (line in lines.source) channel.writeStringUtf8("$line\n")
    }
}
