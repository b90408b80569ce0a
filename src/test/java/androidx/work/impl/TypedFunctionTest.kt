/*
 * Tests TypedFunction in two roles. In the first it configures a Ktor HttpRequestBuilder from
 * client options and an optional body; in the second it forwards a worker failure to a
 * WorkerWrapper. The configure helper always applies header X-A and header X-B, the latter with a
 * null value, together with the body under test.
 */
package androidx.work.impl

import androidx.work.ListenableWorker
import app.sync.ClientOptions
import app.sync.Stream
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpHeaders
import io.ktor.http.content.TextContent
import io.ktor.http.ContentType
import io.ktor.utils.io.InternalAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

@OptIn(InternalAPI::class)
class TypedFunctionTest {
    private fun configure(extra: Any?): HttpRequestBuilder = HttpRequestBuilder().also {
        TypedFunction(ClientOptions(mapOf("X-A" to "1", "X-B" to null)), true, null, extra, 1).invoke(it)
    }

    @Test
    fun setsHeadersBodyAndContentType() {
        val text = configure("hi")
        assertEquals("1", text.headers["X-A"])
        // A header with a null value is left out, not set.
        assertNull(text.headers["X-B"])
        assertEquals("hi", text.body)
        // A string body gets exactly one text/plain content type; a byte array gets octet-stream.
        assertEquals(listOf(ContentType.Text.Plain.toString()), text.headers.getAll(HttpHeaders.ContentType))
        assertEquals(ContentType.Application.OctetStream.toString(), configure(ByteArray(1)).headers[HttpHeaders.ContentType])
    }

    @Test
    fun noBodyABuiltBodyOrAnObjectKeepsItsOwnContentType() {
        // No body leaves EmptyContent; a built TextContent is used as is, without an added content
        // type header.
        assertSame(EmptyContent, configure(null).body)
        val built = TextContent("x", ContentType.Text.Html)
        val request = configure(built)
        assertSame(built, request.body)
        assertNull(request.headers[HttpHeaders.ContentType])
        // A Stream leaves EmptyContent but sets octet-stream, while any other object becomes the
        // body without a content type.
        val stream = configure(Stream(listOf("a")))
        assertSame(EmptyContent, stream.body)
        assertEquals(ContentType.Application.OctetStream.toString(), stream.headers[HttpHeaders.ContentType])
        val other = listOf(1)
        val objectBody = configure(other)
        assertSame(other, objectBody.body)
        assertNull(objectBody.headers[HttpHeaders.ContentType])
    }

    @Test
    fun workerFailureReachesItsWrapper() {
        val wrapper = WorkerWrapper()
        val e = IllegalStateException()
        // Code 0 hands the exception to the wrapper's failure field.
        TypedFunction(ListenableWorker(), false, "tag", wrapper, 0).invoke(e)
        assertSame(e, wrapper.failure)
    }
}
