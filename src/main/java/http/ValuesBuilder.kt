package http

/**
 * URL parameters stored in their encoded form, in the order they were first added.
 */
class ValuesBuilder {

    private val encoded = LinkedHashMap<String, MutableList<String>>()

    val values: Map<String, List<String>>
        get() = encoded

    fun append(name: String, value: String) {
        encoded.getOrPut(name) { ArrayList() }.add(value)
    }

    // Replaces any values stored under the name.
    fun setEncodedParameters(name: String, values: MutableList<String>) {
        encoded[name] = values
    }

    fun getEncodedValues(name: String): MutableList<String>? {
        return encoded[name]
    }
}
