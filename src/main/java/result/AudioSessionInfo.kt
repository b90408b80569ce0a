package result

// Receives an activity result.
fun interface AudioSessionInfo {
    fun onActivityResult(result: Any?)
}
