package call

import io.ktor.client.statement.HttpResponse

typealias ClientResponse = HttpResponse
