package tasks

// Receives the value of a successful task.
fun interface SuccessHandler {
    fun invoke(value: Any?)
}
