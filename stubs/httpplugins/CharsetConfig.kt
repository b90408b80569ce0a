// Stand-in for the HTTP client's charset config.
package httpplugins

import java.nio.charset.Charset

class CharsetConfig(val charsets: Set<Charset>, val charsetQuality: Map<Charset, Float>, val fallbackCharset: Charset)
