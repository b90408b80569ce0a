/*
 * Pairs a response value with the TypeInfo it is expected to match.
 */
package httpresponse

import io.ktor.util.reflect.TypeInfo

data class HttpResponseContainer(
    val expectedType: TypeInfo,
    val response: Any
)
