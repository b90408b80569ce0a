package mime

typealias MimeType = io.ktor.http.ContentType
