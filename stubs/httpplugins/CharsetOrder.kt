// Stand-in for the HTTP client's charset orderings: 0 by name, 1 (charset, weight) by weight, highest first.
package httpplugins

import java.nio.charset.Charset

class CharsetOrder(val kind: Int) : Comparator<Any?> {
    override fun compare(x: Any?, y: Any?): Int = when (kind) {
        0 -> (x as Charset).name().compareTo((y as Charset).name())
        else -> ((y as Pair<*, *>).second as Float).compareTo((x as Pair<*, *>).second as Float)
    }
}
