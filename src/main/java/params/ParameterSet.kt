package params

/**
 * Parameters by name, each with its values.
 */
class ParameterSet(private val parameters: MutableMap<String, MutableList<String>>) {

    fun entries(): MutableSet<MutableMap.MutableEntry<String, MutableList<String>>> {
        return parameters.entries
    }
}
