package listeners

// Told about a change under a watched path (the changed name, if any).
fun interface PathListener {
    fun onEvent(path: String?)
}
