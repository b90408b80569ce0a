package tech.solnovia.sdk

// Two lambdas of the SDK; nothing in the repo reaches them or shows their results.
class SdkLambdas {
    companion object {
        @JvmStatic
        fun identity(map: Map<*, *>): Any? = map

        // Formats one error as CheckResult.errorDescriptionWithCodes does.
        @JvmStatic
        fun errorWithCode(error: CheckResponseError): Any? =
            "Error ${error.code}: ${error.description} "
    }
}
