package content

typealias OutgoingBody = io.ktor.http.content.OutgoingContent
