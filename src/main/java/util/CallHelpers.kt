package util

object CallHelpers {

    fun appendToString(sb: StringBuilder, o: Any?, s: String?): String {
        return sb.append(o).append(s).toString()
    }

    // Takes a result that is not needed.
    fun ignoreResult(o: Any?) {}
}
