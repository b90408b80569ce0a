package network

import io.ktor.client.network.sockets.ConnectTimeoutException

typealias ConnectTimeoutError = ConnectTimeoutException
