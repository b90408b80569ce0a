package http

import io.ktor.client.request.HttpRequestBuilder

typealias RequestBuilder = HttpRequestBuilder
