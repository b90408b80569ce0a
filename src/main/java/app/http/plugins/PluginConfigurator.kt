package app.http.plugins

import com.wagerwire_app.MainActivity
import tech.solnovia.sdk.CheckResponseError
import tech.solnovia.sdk.CheckResult
import tech.solnovia.sdk.SdkLambdas
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

/**
 * Picks behaviour by kind. Each branch casts its argument to one fixed type, so any other argument
 * type throws ClassCastException. Kinds outside 0..27 fall to the else branch.
 */
class PluginConfigurator(@JvmField val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(it: Any?): Any? {
        return when (kind) {
            0 -> (it as CheckResponseError).description
            1 -> SdkLambdas.identity(it as Map<*, *>)
            2 -> SdkLambdas.errorWithCode(it as CheckResponseError)
            // Safe cast: yields null instead of throwing when the element is not of that type.
            3 -> (it as CoroutineContext.Element) as? kotlinx.coroutines.CoroutineDispatcher
            4 -> (it as CoroutineContext.Element) as? kotlinx.coroutines.ExecutorCoroutineDispatcher
            5 -> {
                // Indents non-blank lines; blank lines are padded up to the indent width
                val line = it as String
                // A blank line shorter than four characters becomes exactly four spaces. A blank
                // line of four or more characters is returned unchanged.
                if (line.isBlank()) {
                    if (line.length < 4) "    " else line
                } else {
                    "    " + line
                }
            }
            6 -> {
                val builder = it as ia.p_2
                builder.followRedirects(false)
                builder.followSslRedirects(false)
                builder.retryOnConnectionFailure(true)
                Unit
            }
            7 -> {
                it as ia.q_2
                Unit
            }
            8 -> {
                val builder = it as p7.b_2
                builder.a(o7.a_2.c, o7.c_2(3, null))
                builder.a(o7.a_2.b, o7.d_2(2, null))
                Unit
            }
            9 -> {
                val builder = it as p7.b_2
                builder.a.g.f(t7.a_2.f, i7.a_2(3, null))
                Unit
            }
            10 -> {
                it as p7.b_2
                o7.o_2.a().c()
                Unit
            }
            11 -> {
                val builder = it as p7.b_2
                val firstEntries = (builder.b as o7.p_2).a.reversed()
                val config = builder.b as o7.p_2
                val secondEntries = config.b.reversed()
                val enabled = config.c
                builder.a(p7.g_2.c, o7.s_2(enabled, null))
                builder.a(p7.g_2.b, i7.a_2(firstEntries, null, 4))
                builder.a(o7.a_2.f, o7.t_2(secondEntries, null, 0))
                builder.a(o7.a_2.d, o7.t_2(secondEntries, null, 1))
                Unit
            }
            12 -> {
                val builder = it as p7.b_2
                // Charsets that carry a quality weight are listed after the unweighted ones, each
                // followed by its q value.
                val weighted = (builder.b as o7.a0_2).b.toList().sortedWith(o7.e0_2(1))
                val config = builder.b as o7.a0_2
                val fallbackCharset: Charset = config.c
                // Charsets that have a weight are left out here, so no charset appears twice in
                // the header.
                val accepted = config.a
                    .filter { charset -> !config.b.containsKey(charset as Charset) }
                    .sortedWith(o7.e0_2(0))
                val header = StringBuilder()
                for (charset in accepted) {
                    if (header.length > 0) {
                        header.append(",")
                    }
                    header.append((charset as Charset).name())
                }
                for (pair in weighted) {
                    val charset = pair.first as Charset
                    val quality = (pair.second as Number).toFloat()
                    if (header.length > 0) {
                        header.append(",")
                    }
                    // Throws IllegalStateException when a weight lies outside 0..1.
                    check(quality.toDouble() in 0.0..1.0)
                    // Rounds to two decimals: 0.8567 becomes 86 / 100.0 = 0.86.
                    val rounded = (100 * quality).roundToInt() / 100.0
                    header.append(charset.name() + ";q=" + rounded)
                }
                // With no charsets at all, the header names only the fallback charset.
                if (header.length == 0) {
                    header.append(fallbackCharset.name())
                }
                val acceptCharset = header.toString()
                // Request charset order: the first unweighted charset, then the first weighted
                // one, then UTF-8.
                val requestCharset = (accepted.firstOrNull() as Charset?)
                    ?: (weighted.firstOrNull()?.first as Charset?)
                    ?: Charsets.UTF_8
                builder.a(o7.a_2.e, o7.c0_2(acceptCharset, requestCharset, null))
                builder.a(p7.g_2.d, o7.d0_2(fallbackCharset, null))
                Unit
            }
            13 -> {
                val builder = it as p7.b_2
                builder.a(p7.g_2.b, i7.a_2(builder, null, 5))
                Unit
            }
            14 -> {
                val builder = it as p7.b_2
                builder.a(o7.a_2.g, i7.a_2(builder, null, 6))
                Unit
            }
            15 -> {
                val builder = it as p7.b_2
                val config = builder.b as o7.r0_2
                val first = config.a
                val second = config.b
                val third = config.c
                builder.a(p7.g_2.b, o7.l_2(first, second, third, null))
                Unit
            }
            16 -> {
                // A null value renders the bare name: ("a", 1) gives "a=1", while ("flag", null)
                // gives "flag".
                val pair = it as Pair<*, *>
                val name = pair.first as String
                val value = pair.second
                if (value != null) name + "=" + value else name
            }
            17 -> {
                val entry = it as wa.g_2
                wa.f_2.e
                s3.a_2.h(entry.a)
            }
            18 -> MainActivity.handleCheckResult(it as CheckResult)
            19 -> {
                val factory = it as m7.a_2
                // config {} runs the earlier block before this one rather than dropping it. Kind
                // 20 supplies the added settings.
                val configure = PluginConfigurator(20)
                factory.config { configure.invoke(this) }
                Unit
            }
            20 -> {
                val builder = it as ia.p_2
                builder.retryOnConnectionFailure(true)
                val unit = TimeUnit.SECONDS
                // Both durations are set to 30 seconds: the connect and read timeouts.
                builder.connectTimeout(30L, unit)
                builder.readTimeout(30L, unit)
                Unit
            }
            21 -> {
                val config = it as i7.e_2
                config.f = true
                Unit
            }
            22 -> {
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
                val json = it as ca.f_2
                json.b = true
                json.a = false
                Unit
            }
            26 -> (it as xa.q0_2).a
            27 -> (it as CharSequence).length
            else -> (it as w7.s_2).a.length
        }
    }
}
