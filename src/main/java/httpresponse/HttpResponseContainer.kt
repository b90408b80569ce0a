package httpresponse

import response.ResponseType

/**
 * Pairs a raw response with the type it is expected to have.
 */
data class HttpResponseContainer(
    val expectedType: ResponseType,
    val response: Any
)
