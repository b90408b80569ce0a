// Stand-in for the HTTP client's charset config.
package o7

import java.nio.charset.Charset

class a0_2(val a: Set<Charset>, val b: Map<Charset, Float>, val c: Charset)
