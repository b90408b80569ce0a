package call

import io.ktor.client.call.HttpClientCall

typealias ClientCall = HttpClientCall
