// Stand-in for Flutter's KeyboardManager (Flutter engine): the responder callback type.
package io.flutter.embedding.android

class KeyboardManager {
    interface Responder {
        fun interface OnKeyEventHandledCallback {
            fun onKeyEventHandled(handled: Boolean)
        }
    }
}
