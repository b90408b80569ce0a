package player

// Where the next read should start, when an extractor asks to seek.
class PositionHolder {
    @JvmField
    var position: Long = 0
}
