package http

/**
 * A view of URL parameters by their plain names and values.
 */
interface ParameterValues {
    fun entries(): MutableSet<MutableMap.MutableEntry<String, MutableList<String>>>

    fun setEncodedParameters(name: String, values: List<String>)

    fun names(): MutableSet<String>

    fun getEncodedValues(name: String): MutableList<String>?
}
