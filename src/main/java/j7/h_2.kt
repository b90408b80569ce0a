package j7

typealias h_2 = io.ktor.client.engine.HttpClientEngine
