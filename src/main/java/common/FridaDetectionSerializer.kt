package common

// Consumes one value.
fun interface FridaDetectionSerializer {
    fun accept(item: Any?)
}
