package common

// An action run against one listener.
fun interface ListenerAction {
    fun invoke(listener: Any?)
}
