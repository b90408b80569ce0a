package app.content

import io.ktor.http.ContentType
import io.ktor.http.withCharset
import org.junit.Assert.assertEquals
import org.junit.Test

class TextContentTest {
    @Test
    fun encodesByTheContentTypeCharset() {
        val utf8 = TextContent("héllo", ContentType.Text.Plain)
        assertEquals(6, utf8.bytes.size)
        assertEquals(6L, utf8.size)
        assertEquals("TextContent[text/plain] \"héllo\"", utf8.toString())
        assertEquals(5, TextContent("héllo", ContentType.Text.Plain.withCharset(Charsets.ISO_8859_1)).bytes.size)
    }
}
