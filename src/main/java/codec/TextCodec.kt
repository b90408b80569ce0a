package codec

import java.nio.charset.Charset

object TextCodec {
    fun encode(text: String, charset: Charset): ByteArray = text.toByteArray(charset)
}
