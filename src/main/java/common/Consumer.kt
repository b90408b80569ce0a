package common

// Consumes one value.
fun interface Consumer {
    fun accept(item: Any?)
}
