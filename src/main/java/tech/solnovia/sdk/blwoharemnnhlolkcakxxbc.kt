package tech.solnovia.sdk

// Two lambdas of the SDK; nothing in the repo reaches them or shows their results.
class blwoharemnnhlolkcakxxbc {
    companion object {
        @JvmStatic
        fun czzfcwttcyccppjgkgrwxfbdhziy(map: Map<*, *>): Any? = map

        // Formats one error as CheckResult.errorDescriptionWithCodes does.
        @JvmStatic
        fun czzfcwttcyccppjgkgrwxfbdhziy(error: CheckResponseError): Any? =
            "Error ${error.code}: ${error.description} "
    }
}
