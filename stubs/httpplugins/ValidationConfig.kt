// Stand-in for the HTTP client's response-validation config.
package httpplugins

class ValidationConfig(val validators: List<*>, val exceptionHandlers: List<*>, val expectSuccess: Boolean)
