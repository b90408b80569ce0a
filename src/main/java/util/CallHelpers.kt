package util

object CallHelpers {

    fun appendToString(builder: StringBuilder, value: Any?, suffix: String?): String {
        return builder.append(value).append(suffix).toString()
    }

    // Takes a result that is not needed.
    fun ignoreResult(result: Any?) {}
}
