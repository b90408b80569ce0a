package request

typealias RequestSpec = io.ktor.client.request.HttpRequestBuilder
