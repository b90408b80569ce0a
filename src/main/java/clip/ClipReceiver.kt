package clip

import widget.InputView

// Hands received content to an input view; returns what the view did not consume.
object ClipReceiver {
    fun receive(view: InputView, content: Any): Any? = view.onReceiveContent(content)
}
