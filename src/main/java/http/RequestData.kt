package http

import io.ktor.client.request.HttpRequestData

typealias RequestData = HttpRequestData
