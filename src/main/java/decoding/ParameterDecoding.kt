package decoding

import http.UrlCodec
import http.ValuesBuilder
import params.ParameterSet

object ParameterDecoding {

    // Names keep a +; in values a + stands for a space.
    fun decodeAll(builder: ValuesBuilder): ParameterSet {
        val decoded = LinkedHashMap<String, MutableList<String>>()
        for ((name, values) in builder.values) {
            decoded.getOrPut(UrlCodec.decode(0, 0, 15, name)) { ArrayList() }
                .addAll(values.map { UrlCodec.decode(0, 0, 11, it) })
        }
        return ParameterSet(decoded)
    }
}
