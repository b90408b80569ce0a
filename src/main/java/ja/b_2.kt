package ja

object b_2 {
    // Prefix of the HTTP client's thread and task names.
    const val f: String = "OkHttp"
}
