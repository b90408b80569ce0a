package app.sync

typealias ApiException = io.ktor.client.plugins.ResponseException
