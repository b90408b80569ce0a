// Stand-in for Flutter's KeyEventChannel (Flutter engine): the response handler type.
package io.flutter.embedding.engine.systemchannels

class KeyEventChannel {
    fun interface EventResponseHandler {
        fun onFrameworkResponse(isEventHandled: Boolean)
    }
}
