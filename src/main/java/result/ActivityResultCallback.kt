package result

// Receives an activity result.
fun interface ActivityResultCallback {
    fun onActivityResult(result: Any?)
}
