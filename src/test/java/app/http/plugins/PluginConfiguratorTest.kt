/*
 * Runs PluginConfigurator, a function object built from an integer kind, on sample arguments and
 * checks what each kind returns or changes. Some kinds transform text or values, some configure
 * OkHttp builders or engine settings, and many register handlers on a PluginBuilder, whose
 * handlers list pairs each hook with its handler object in registration order. The builder helper
 * wraps a config in a PluginBuilder with a new client, so each test reads only the handlers it
 * added.
 */
package app.http.plugins

import com.wagerwire_app.MainActivity
import holders.Entry
import holders.TextHolder
import holders.ValueHolder
import httpplugins.CallHooks
import httpplugins.CharsetConfig
import httpplugins.ExceptionHandlerRunner
import httpplugins.ExpectSuccessHandler
import httpplugins.JsonConfig
import httpplugins.LoggerCall
import httpplugins.PluginBuilder
import httpplugins.PluginConfig
import httpplugins.PluginHandler
import httpplugins.ReceivePhases
import httpplugins.RequestCharsetHandler
import httpplugins.ResponseCharsetHandler
import httpplugins.SendHooks
import httpplugins.SwitchConfig
import httpplugins.TimeoutHandler
import httpplugins.ValidationConfig
import java.nio.charset.Charset
import kotlin.test.assertFailsWith
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.HttpTimeoutConfig
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.solnovia.sdk.CheckResponseError
import tech.solnovia.sdk.CheckResponseStatus
import tech.solnovia.sdk.CheckResult

class PluginConfiguratorTest {
    private fun run(kind: Int, it: Any?) = PluginConfigurator(kind).invoke(it)

    private fun builder(config: Any?) = PluginBuilder(PluginBuilder.Client(), config)

    @Test
    fun linesAreIndentedAndBlankLinesPadded() {
        // Each line gets a four-space prefix, but a single space becomes exactly four spaces and
        // five spaces stay five, so whitespace-only lines are not given the prefix on top of their
        // own spaces.
        assertEquals("    ab", run(5, "ab"))
        assertEquals("    ", run(5, " "))
        assertEquals("     ", run(5, "     "))
    }

    @Test
    fun parametersRenderWithOrWithoutAValue() {
        // A pair renders as name=value, or as the bare name when the value is null.
        assertEquals("a=1", run(16, "a" to 1))
        assertEquals("flag", run(16, "flag" to null))
    }

    @Test
    fun engineSettingsReachTheBuiltClient() {
        val defaults = OkHttpClient.Builder().also { run(6, it) }.build()
        // After kind 6 both redirect options are off and retry on connection failure is still on.
        assertFalse(defaults.followRedirects)
        assertFalse(defaults.followSslRedirects)
        assertTrue(defaults.retryOnConnectionFailure)
        // Kind 20 turns retry back on even though it was off, and sets 30-second connect and read
        // timeouts.
        val app = OkHttpClient.Builder().retryOnConnectionFailure(false).also { run(20, it) }.build()
        assertTrue(app.retryOnConnectionFailure)
        assertEquals(30_000, app.connectTimeoutMillis)
        assertEquals(30_000, app.readTimeoutMillis)

        // Kind 19 chains kind 20 after the engine's earlier block.
        val engine = OkHttpConfig()
        run(19, engine)
        @Suppress("UNCHECKED_CAST")
        val block = engine.javaClass.getMethod("getConfig\$ktor_client_okhttp").invoke(engine) as OkHttpClient.Builder.() -> Unit
        val chained = OkHttpClient.Builder().apply(block).build()
        // The chained builder shows redirects off alongside kind 20's 30-second timeout.
        assertFalse(chained.followRedirects)
        assertEquals(30_000, chained.connectTimeoutMillis)
    }

    @Test
    fun acceptCharsetListsUnweightedThenWeightedCharsets() {
        val latin = Charsets.ISO_8859_1
        // UTF-8 and US-ASCII are unweighted, Latin-1 is listed both unweighted and weighted
        // 0.8567, UTF-16 is weighted 0.9, and UTF-8 is the response fallback.
        val mixed = builder(CharsetConfig(setOf(Charsets.UTF_8, Charsets.US_ASCII, latin), mapOf(latin to 0.8567f, Charsets.UTF_16 to 0.9f), Charsets.UTF_8))
        run(12, mixed)
        val header = mixed.handlers[0].second as RequestCharsetHandler
        // Unweighted charsets come first, US-ASCII before UTF-8 though the set lists UTF-8 first,
        // and Latin-1 appears only among the weighted ones; those follow by falling weight, with
        // 0.8567 rounded to 0.86.
        assertEquals("US-ASCII,UTF-8,UTF-16;q=0.9,ISO-8859-1;q=0.86", header.acceptCharset)
        // The request charset is the first unweighted charset in that order.
        assertEquals(Charsets.US_ASCII, header.requestCharset)
        assertSame(CallHooks.renderRequest, mixed.handlers[0].first)
        assertEquals(Charsets.UTF_8, (mixed.handlers[1].second as ResponseCharsetHandler).fallbackCharset)

        val weightedOnly = builder(CharsetConfig(emptySet(), mapOf(latin to 0.5f), Charsets.UTF_16))
        run(12, weightedOnly)
        // With no unweighted charsets, the request charset comes from the weighted ones.
        assertEquals(latin, (weightedOnly.handlers[0].second as RequestCharsetHandler).requestCharset)
        val empty = builder(CharsetConfig(emptySet(), emptyMap(), Charsets.UTF_16))
        run(12, empty)
        // With no charsets at all, the header names the fallback, while the request charset is
        // still UTF-8.
        assertEquals("UTF-16", (empty.handlers[0].second as RequestCharsetHandler).acceptCharset)
        assertEquals(Charsets.UTF_8, (empty.handlers[0].second as RequestCharsetHandler).requestCharset)
        // A weight above 1 fails with IllegalStateException.
        assertFailsWith<IllegalStateException> {
            run(12, builder(CharsetConfig(emptySet(), mapOf<Charset, Float>(latin to 1.5f), Charsets.UTF_8)))
        }
    }

    @Test
    fun otherKindsForwardOrReadTheirArgument() {
        assertEquals("x", run(0, CheckResponseError(5, "x")))
        // Kind 0 returns the message; kind 2 formats the code and the message with a trailing
        // space.
        assertEquals("Error 5: x ", run(2, CheckResponseError(5, "x")))
        assertSame(Dispatchers.Unconfined, run(3, Dispatchers.Unconfined))
        // Kind 3 returns its argument, while kind 4 returns null for the same input.
        assertNull(run(4, Dispatchers.Unconfined))
        assertEquals(Unit, run(7, PluginConfig()))

        val progress = builder(null)
        run(8, progress)
        // Kind 8 adds two handlers, after render and after receive, in that order.
        assertEquals(listOf(CallHooks.afterRender, CallHooks.afterReceive), progress.handlers.map { it.first })
        run(9, progress)
        // Kind 9 adds exactly one interceptor to the receive pipeline, at the before phase.
        assertSame(ReceivePhases.before, progress.client.receivePipeline.interceptors.single().first)
        val calls = LoggerCall.calls
        run(10, progress)
        // Kind 10 makes exactly one LoggerCall, counted through its shared counter.
        assertEquals(calls + 1, LoggerCall.calls)

        val validation = builder(ValidationConfig(listOf(1, 2), listOf(3, 4), true))
        run(11, validation)
        // Kind 11 registers four handlers in this hook order and reverses both lists it is given.
        assertEquals(listOf(SendHooks.setupRequest, SendHooks.send, CallHooks.requestError, CallHooks.receiveError), validation.handlers.map { it.first })
        assertTrue((validation.handlers[0].second as ExpectSuccessHandler).expectSuccess)
        assertEquals(listOf(2, 1), (validation.handlers[1].second as PluginHandler).value)
        assertEquals(listOf(4, 3), (validation.handlers[2].second as ExceptionHandlerRunner).handlers)

        val own = builder(null)
        run(13, own)
        run(14, own)
        // Kinds 13 and 14 each add one PluginHandler, with kind 5 and kind 6; kind 14's handler
        // holds the builder itself.
        assertEquals(listOf(5, 6), own.handlers.map { (it.second as PluginHandler).kind })
        assertSame(own, (own.handlers[1].second as PluginHandler).value)
        val timeouts = builder(HttpTimeoutConfig(1000L, 2000L, 3000L))
        run(15, timeouts)
        // Kind 15 copies the request, connect and socket timeouts into a single TimeoutHandler.
        val send = timeouts.handlers.single().second as TimeoutHandler
        assertEquals(listOf<Any?>(1000L, 2000L, 3000L), listOf(send.requestTimeoutMillis, send.connectTimeoutMillis, send.socketTimeoutMillis))

        assertEquals("v", run(17, Entry("v")))
        val result = CheckResult(status = CheckResponseStatus.ALLOWED)
        run(18, result)
        // Kind 18 stores the result on MainActivity as lastResult.
        assertSame(result, MainActivity.lastResult)
        assertTrue(SwitchConfig().also { run(21, it) }.enabled)
        assertEquals(emptyList<Any?>(), run(22, tech.solnovia.sdk.SdkLambdas()))
        val json = JsonConfig().also { run(25, it) }
        assertTrue(json.b)
        assertFalse(json.a)
        assertEquals("q", run(26, ValueHolder("q")))
        // Kind 27 maps abc to 3, and kind 99, which is not listed elsewhere, maps TextHolder(ab)
        // to 2.
        assertEquals(3, run(27, "abc"))
        assertEquals(2, run(99, TextHolder("ab")))
    }
}
