package m7

typealias a_2 = io.ktor.client.engine.okhttp.OkHttpConfig
