// Stand-in for the media player's message to a target.
package player

class PlayerMessage(val target: Target, val messageType: Int, val payload: Any?) {
    interface Target {
        fun handleMessage(messageType: Int, payload: Any?)
    }

    var processed: Boolean = false

    fun markAsProcessed(isDelivered: Boolean) {
        processed = true
    }
}
