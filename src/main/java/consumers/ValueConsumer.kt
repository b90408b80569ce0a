package consumers

fun interface ValueConsumer {
    fun accept(value: Any?)
}
