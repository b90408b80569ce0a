package connection

object HttpClientNames {
    // Prefix of the HTTP client's thread and task names.
    const val PREFIX: String = "OkHttp"
}
