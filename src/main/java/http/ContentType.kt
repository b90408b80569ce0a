package http

typealias ContentType = io.ktor.http.ContentType
