/*
 * Maps an integer kind to one of many small callbacks, so one Function1 type can serve as many
 * different lambdas for HTTP client setup, coroutine context lookups and SDK result handling. Each
 * invoke call casts its argument to the type its kind expects, then either returns a derived value
 * or mutates the argument and returns Unit. The plugin kinds register handlers on a PluginBuilder,
 * computing their inputs from its pluginConfig first. The OkHttp kinds tune an
 * OkHttpClient.Builder, and kind 19 builds a kind 20 instance to do that work. No state is shared
 * between calls beyond the fixed kind field.
 */
package app.http.plugins

import com.wagerwire_app.MainActivity
import holders.Entry
import holders.Passthrough
import holders.TextHolder
import holders.ValueHolder
import httpplugins.CallHooks
import httpplugins.CharsetConfig
import httpplugins.CharsetOrder
import httpplugins.DownloadProgressHandler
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
import httpplugins.UploadProgressHandler
import httpplugins.ValidationConfig
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.HttpTimeoutConfig
import okhttp3.OkHttpClient
import tech.solnovia.sdk.CheckResponseError
import tech.solnovia.sdk.CheckResult
import tech.solnovia.sdk.SdkLambdas
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

/**
 * kind is fixed at construction and picks the branch on every call; passing an argument of the
 * wrong type for that kind makes the hard cast throw ClassCastException.
 */
class PluginConfigurator(@JvmField val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(it: Any?): Any? {
        return when (kind) {
            0 -> (it as CheckResponseError).description
            1 -> SdkLambdas.identity(it as Map<*, *>)
            2 -> SdkLambdas.errorWithCode(it as CheckResponseError)
            // Only the outer cast can throw; an element that is not a CoroutineDispatcher yields
            // null, and kind 4 works the same way for ExecutorCoroutineDispatcher.
            3 -> (it as CoroutineContext.Element) as? kotlinx.coroutines.CoroutineDispatcher
            4 -> (it as CoroutineContext.Element) as? kotlinx.coroutines.ExecutorCoroutineDispatcher
            5 -> {
                // Indents non-blank lines; blank lines are padded up to the indent width
                val line = it as String
                // For example, "" becomes four spaces, a six-space line is returned unchanged, and
                // "ab" becomes "    ab".
                if (line.isBlank()) {
                    if (line.length < 4) "    " else line
                } else {
                    "    " + line
                }
            }
            6 -> {
                val builder = it as OkHttpClient.Builder
                // Redirects are turned off for both plain and TLS hops, so a 3xx response reaches
                // the caller as is, while failed connections are still retried.
                builder.followRedirects(false)
                builder.followSslRedirects(false)
                builder.retryOnConnectionFailure(true)
                Unit
            }
            7 -> {
                // The cast is the only effect, so a wrong type still fails here.
                it as PluginConfig
                Unit
            }
            8 -> {
                val builder = it as PluginBuilder
                builder.on(CallHooks.afterRender, UploadProgressHandler(3, null))
                builder.on(CallHooks.afterReceive, DownloadProgressHandler(2, null))
                Unit
            }
            9 -> {
                val builder = it as PluginBuilder
                builder.client.receivePipeline.intercept(ReceivePhases.before, PluginHandler(3, null))
                Unit
            }
            10 -> {
                it as PluginBuilder
                LoggerCall.create().log()
                Unit
            }
            11 -> {
                val builder = it as PluginBuilder
                val config = builder.pluginConfig as ValidationConfig
                // Both lists are handed on in the reverse of the order in which config holds them.
                val validators = config.validators.reversed()
                val exceptionHandlers = config.exceptionHandlers.reversed()
                builder.on(SendHooks.setupRequest, ExpectSuccessHandler(config.expectSuccess, null))
                builder.on(SendHooks.send, PluginHandler(validators, null, 4))
                builder.on(CallHooks.requestError, ExceptionHandlerRunner(exceptionHandlers, null, 0))
                builder.on(CallHooks.receiveError, ExceptionHandlerRunner(exceptionHandlers, null, 1))
                Unit
            }
            12 -> {
                val builder = it as PluginBuilder
                val config = builder.pluginConfig as CharsetConfig
                // Charsets with an explicit quality are ordered by CharsetOrder(1), the others by
                // CharsetOrder(0).
                val weighted = config.charsetQuality.toList().sortedWith(CharsetOrder(1))
                val fallbackCharset: Charset = config.fallbackCharset
                // A charset present in both charsets and charsetQuality is kept out of this list,
                // so it is written once, with its q value.
                val accepted = config.charsets
                    .filter { charset -> !config.charsetQuality.containsKey(charset) }
                    .sortedWith(CharsetOrder(0))
                val header = StringBuilder()
                // Unweighted names come first, comma-separated, then the weighted ones are
                // appended after them.
                for (charset in accepted) {
                    if (header.length > 0) {
                        header.append(",")
                    }
                    header.append(charset.name())
                }
                for (pair in weighted) {
                    val charset = pair.first
                    val quality = pair.second
                    if (header.length > 0) {
                        header.append(",")
                    }
                    // A quality outside 0 to 1 makes check throw IllegalStateException while the
                    // plugin installs.
                    check(quality.toDouble() in 0.0..1.0)
                    // Rounds to two decimals: a quality of 0.456 gives 45.6, rounds to 46, and 46
                    // / 100.0 appends q=0.46.
                    val rounded = (100 * quality).roundToInt() / 100.0
                    header.append(charset.name() + ";q=" + rounded)
                }
                // With no configured charsets at all, the header carries only the fallback
                // charset's name.
                if (header.length == 0) {
                    header.append(fallbackCharset.name())
                }
                val acceptCharset = header.toString()
                // Picks the first unweighted charset, else the first weighted one, else UTF-8; the
                // fallback charset is not used for requests.
                val requestCharset = accepted.firstOrNull()
                    ?: weighted.firstOrNull()?.first
                    ?: Charsets.UTF_8
                builder.on(CallHooks.renderRequest, RequestCharsetHandler(acceptCharset, requestCharset, null))
                builder.on(SendHooks.transformResponseBody, ResponseCharsetHandler(fallbackCharset, null))
                Unit
            }
            13 -> {
                val builder = it as PluginBuilder
                builder.on(SendHooks.send, PluginHandler(builder, null, 5))
                Unit
            }
            14 -> {
                val builder = it as PluginBuilder
                builder.on(CallHooks.setupRequestContext, PluginHandler(builder, null, 6))
                Unit
            }
            15 -> {
                val builder = it as PluginBuilder
                val config = builder.pluginConfig as HttpTimeoutConfig
                // The three timeouts are read from the config once, when the plugin is installed.
                builder.on(SendHooks.send, TimeoutHandler(config.requestTimeoutMillis, config.connectTimeoutMillis, config.socketTimeoutMillis, null))
                Unit
            }
            16 -> {
                val pair = it as Pair<*, *>
                val name = pair.first as String
                val value = pair.second
                // For example, ("a", 1) gives "a=1" and ("a", null) gives just "a".
                if (value != null) name + "=" + value else name
            }
            17 -> {
                val entry = it as Entry
                Passthrough.of(entry.value)
            }
            18 -> MainActivity.handleCheckResult(it as CheckResult)
            19 -> {
                val factory = it as OkHttpConfig
                // config {} runs the earlier block before this one rather than dropping it. Kind
                // 20 supplies the added settings.
                val configure = PluginConfigurator(20)
                factory.config { configure.invoke(this) }
                Unit
            }
            20 -> {
                val builder = it as OkHttpClient.Builder
                // Retries stay on here as in kind 6, but redirect settings are not touched.
                builder.retryOnConnectionFailure(true)
                // Both durations are set to 30 seconds: the connect and read timeouts.
                builder.connectTimeout(30L, TimeUnit.SECONDS)
                builder.readTimeout(30L, TimeUnit.SECONDS)
                Unit
            }
            21 -> {
                val config = it as SwitchConfig
                // Returns Unit after switching the config on; nothing else is changed.
                config.enabled = true
                Unit
            }
            22 -> {
                // Kinds 22 to 24 check the argument's type and then return a new empty list.
                it as SdkLambdas
                emptyList<Any?>()
            }
            23 -> {
                it as SdkLambdas
                emptyList<Any?>()
            }
            24 -> {
                it as SdkLambdas
                emptyList<Any?>()
            }
            25 -> {
                val json = it as JsonConfig
                json.b = true
                json.a = false
                Unit
            }
            26 -> (it as ValueHolder).value
            // Returns the character count; the else branch below does the same for a TextHolder,
            // and it catches every kind above 27 or below 0.
            27 -> (it as CharSequence).length
            else -> (it as TextHolder).text.length
        }
    }
}
