package client

import io.ktor.client.HttpClient

typealias RequestClient = HttpClient
