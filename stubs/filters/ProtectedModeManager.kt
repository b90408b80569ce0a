// Stand-in for the host SDK's protected mode: its rules are the strings of a JSON array.
package filters

import org.json.JSONArray

object ProtectedModeManager {
    @JvmField
    var enabled: Boolean = false

    @JvmField
    var rules: List<String>? = null

    fun parseRules(config: String): List<String> {
        val array = JSONArray(config)
        return (0 until array.length()).map { array.getString(it) }
    }
}
