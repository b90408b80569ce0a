package content

typealias EmptyBody = io.ktor.client.utils.EmptyContent
